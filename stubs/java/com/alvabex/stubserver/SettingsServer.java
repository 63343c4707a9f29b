// Stand-in for the maker's settings server: a loopback HTTP server that answers /service/settings/v2/
// with the settings JSON it is given and prints each request. The API host passes the path on to it.
package com.alvabex.stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class SettingsServer {
    public static final String PATH = "/service/settings/v2/";

    private final MockWebServer server = new MockWebServer();
    private final List<HttpUrl> requests = new CopyOnWriteArrayList<>();
    private final String settings;
    private volatile int status = 200;

    public SettingsServer(String settings) {
        this.settings = settings;
    }

    public SettingsServer start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                if (url == null || !url.encodedPath().equals(PATH)) {
                    return new MockResponse().setResponseCode(404);
                }
                requests.add(url);
                System.out.println("[settings-server] " + url.query() + " -> " + status);
                return status == 200 ? new MockResponse().setBody(settings) : new MockResponse().setResponseCode(status);
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    /** host:port, for the API host's routes. */
    public String hostAndPort() {
        return server.getHostName() + ":" + server.getPort();
    }

    /** A status other than 200 makes the server answer that status with no body. */
    public void setStatus(int status) {
        this.status = status;
    }

    /** The URL of each settings request received so far, in order. */
    public List<HttpUrl> requests() {
        return new ArrayList<>(requests);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
