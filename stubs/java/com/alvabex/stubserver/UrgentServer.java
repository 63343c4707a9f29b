// Stand-in for the maker's servers the urgent module talks to, on loopback: the API host (plain
// HTTP, reached through LoopbackPlainHttp) answers the hot-patch config (/api/plugin/config/v3/) and
// keeps the exception events posted to /monitor/collect/c/exception; the CDN host (TLS, see
// LoopbackTls, as the patch download is an HttpsURLConnection) serves the patch file (/patch/...).
// The developer_api and developer_cdn settings point the app at them.
package com.alvabex.stubserver;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class UrgentServer {
    public static final String CONFIG_PATH = "/api/plugin/config/v3/";
    public static final String PATCH_PATH = "/patch/";
    public static final String MONITOR_PATH = "/monitor/collect/c/exception";

    private final MockWebServer server = new MockWebServer();
    private final MockWebServer cdn = new MockWebServer();
    private volatile byte[] patch;
    private final int versionCode;
    private volatile boolean mainUrlBroken;
    private volatile String md5;
    private volatile String leadingEntries = "";
    /** The config requests (path with query, then body) and the exception events (body). */
    public final List<String> configRequests = new CopyOnWriteArrayList<>();
    public final List<String> patchRequests = new CopyOnWriteArrayList<>();
    public final List<String> exceptions = new CopyOnWriteArrayList<>();

    public UrgentServer(int versionCode, byte[] patch) {
        this.versionCode = versionCode;
        this.patch = patch;
        this.md5 = md5(patch);
    }

    public UrgentServer start() throws IOException {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl() == null ? "" : request.getRequestUrl().encodedPath();
                if (path.equals(CONFIG_PATH)) {
                    configRequests.add(request.getPath() + "\n" + request.getBody().readUtf8());
                    System.out.println("[urgent-server] patch config");
                    return new MockResponse().setBody(configJson());
                }
                if (path.startsWith(PATCH_PATH)) {
                    patchRequests.add(path);
                    if (path.endsWith("/main.patch") && mainUrlBroken) {
                        return new MockResponse().setResponseCode(404);
                    }
                    System.out.println("[urgent-server] patch file " + path);
                    return new MockResponse().setBody(new Buffer().write(patch));
                }
                if (path.equals(MONITOR_PATH)) {
                    exceptions.add(request.getBody().readUtf8());
                    System.out.println("[urgent-server] exception event");
                    return new MockResponse().setBody("{\"message\":\"success\"}");
                }
                return new MockResponse().setResponseCode(404);
            }
        };
        server.setDispatcher(dispatcher);
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        cdn.useHttps(LoopbackTls.serverSocketFactory(), false);
        cdn.setDispatcher(dispatcher);
        cdn.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    /** host:port, for the developer_api setting. */
    public String hostAndPort() {
        return "127.0.0.1:" + server.getPort();
    }

    /** host:port, for the developer_cdn setting. */
    public String cdnHostAndPort() {
        return "127.0.0.1:" + cdn.getPort();
    }

    /** The main patch URL answers 404, so only the backup URL serves the patch. */
    public void setMainUrlBroken(boolean broken) {
        this.mainUrlBroken = broken;
    }

    /** The md5 the config announces (the patch's own by default). */
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /** Patch entries the config lists before the patch's own, each followed by a comma. */
    public void setLeadingEntries(String entries) {
        this.leadingEntries = entries;
    }

    /** Serves this patch, with its md5, from now on. */
    public void setPatch(byte[] patch) {
        this.patch = patch;
        this.md5 = md5(patch);
    }

    public void shutdown() throws IOException {
        server.shutdown();
        cdn.shutdown();
    }

    private String configJson() {
        String base = "https://" + cdnHostAndPort() + PATCH_PATH + versionCode;
        return "{\"message\":\"success\",\"data\":{\"patch\":[" + leadingEntries + "{"
                + "\"url\":\"" + base + "/main.patch\","
                + "\"md5\":\"" + md5 + "\","
                + "\"versioncode\":" + versionCode + ","
                + "\"offline\":false,"
                + "\"backup_urls\":[\"" + base + "/backup.patch\"]}]}}";
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
