// Stand-in for the maker's event report endpoint (/api/event/report/) that PrivacyReporter sends the
// privacy-dialog events to: a loopback HTTP server that keeps each report and answers "success".
// The report goes to the API host, which other loopback servers share (the update check, plug-in config,
// patch config): requests for other paths are passed on to the server given for their path prefix.
package com.alvabex.stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class PrivacyReportServer {
    public static final String PATH = "/api/event/report/";

    private final MockWebServer server = new MockWebServer();
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    public PrivacyReportServer start() throws IOException {
        return start((String) null);
    }

    /** upstream: host:port of the server that answers the API host's other paths, or null. */
    public PrivacyReportServer start(final String upstream) throws IOException {
        return start(upstream == null ? new LinkedHashMap<String, String>() : java.util.Collections.singletonMap("/", upstream));
    }

    /** upstreams: path prefix -> host:port of the server that answers the API host's paths under it. */
    public PrivacyReportServer start(final Map<String, String> upstreams) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                if (url == null) {
                    return new MockResponse().setResponseCode(400);
                }
                if (!url.encodedPath().equals(PATH)) {
                    for (Map.Entry<String, String> upstream : upstreams.entrySet()) {
                        if (url.encodedPath().startsWith(upstream.getKey())) {
                            return forward(upstream.getValue(), request, url);
                        }
                    }
                    return new MockResponse().setResponseCode(404);
                }
                Map<String, String> params = new LinkedHashMap<>();
                for (String name : url.queryParameterNames()) {
                    params.put(name, url.queryParameter(name));
                }
                reports.add(params);
                System.out.println("[privacy-report] " + params.get("key") + " " + params.get("value"));
                return new MockResponse().setBody("{\"message\":\"success\"}");
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    private final OkHttpClient client = new OkHttpClient();

    private MockResponse forward(String upstream, RecordedRequest request, HttpUrl url) {
        HttpUrl target = url.newBuilder().host(upstream.substring(0, upstream.lastIndexOf(':')))
                .port(Integer.parseInt(upstream.substring(upstream.lastIndexOf(':') + 1))).build();
        String type = request.getHeader("Content-Type");
        RequestBody body = HttpMethod.permitsRequestBody(request.getMethod())
                ? RequestBody.create(request.getBody().readByteArray(), type == null ? null : MediaType.parse(type)) : null;
        Request.Builder sent = new Request.Builder().url(target).method(request.getMethod(), body);
        if (request.getHeader("Content-Encoding") != null) {
            sent.header("Content-Encoding", request.getHeader("Content-Encoding"));
        }
        try (Response response = client.newCall(sent.build()).execute()) {
            MockResponse forwarded = new MockResponse().setResponseCode(response.code())
                    .setBody(new Buffer().write(response.body().bytes()));
            String responseType = response.header("Content-Type");
            return responseType == null ? forwarded : forwarded.setHeader("Content-Type", responseType);
        } catch (IOException e) {
            return new MockResponse().setResponseCode(502);
        }
    }

    /** host:port, for the developer_api setting. */
    public String hostAndPort() {
        return server.getHostName() + ":" + server.getPort();
    }

    /** The query parameters of each report received so far, in order. */
    public List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** Waits up to timeoutMs for a report with the given key; null if none came. */
    public Map<String, String> awaitReport(String key, long timeoutMs) throws InterruptedException {
        for (long waited = 0; ; waited += 20) {
            for (Map<String, String> report : reports) {
                if (key.equals(report.get("key"))) {
                    return report;
                }
            }
            if (waited >= timeoutMs) {
                return null;
            }
            TimeUnit.MILLISECONDS.sleep(20);
        }
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
