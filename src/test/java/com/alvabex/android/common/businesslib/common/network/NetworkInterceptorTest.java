/*
 * Sends real GETs through NetworkUtilsCompat to a local MockWebServer and checks what arrives. The
 * app's RequestInterceptor rewrites known domains to the API host, which setUp points at the
 * server. While the test channel keeps ConfigGate open, it also adds X-Tt-Env and X-Use-Ppe
 * headers that follow BoeHelper's switches. Common device params are appended unless the caller
 * opts out, and forceHttps upgrades http URLs, seen by an interceptor added for one test. tearDown
 * turns the switches off, restores the channel and host overrides, and stops the server.
 */
package com.alvabex.android.common.businesslib.common.network;

import static org.junit.Assert.*;

import com.alvabex.android.common.businesslib.channel.NetworkChannelConfigTest;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.RequestInterceptor;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.util.ConfigGate;
import com.alvabex.hostcommon.proxy.common.network.NetworkUtilsCompat;
import com.alvabex.hostcommon.proxy.utils.ProxyRetrofitUtils;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.applog.AppLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NetworkInterceptorTest {
    private MockWebServer server;
    private String channel;

    @Before
    public void setUp() throws Exception {
        NetworkChannelConfigTest.reload(NetworkChannelConfigTest.appApk());
        // Clears static overrides left by other tests so that the api host set below is the one
        // used.
        NetworkHostRewriteTest.resetHosts();
        server = new MockWebServer();
        server.start();
        // Every rewritten API URL now lands on the mock server over http.
        NetHostUtils.setApiUrl("http", "127.0.0.1:" + server.getPort());
        // the developer switches: a test channel opens the gate
        channel = BaseApplication.getInst().getChannel();
        BaseApplication.getInst().setChannel("local_test");
        ConfigGate.init();
    }

    @After
    public void tearDown() throws Exception {
        BoeHelper.setTtEnv("");
        BoeHelper.setPpeOpen(false);
        BaseApplication.getInst().setChannel(channel);
        ConfigGate.init();
        NetworkHostRewriteTest.resetHosts();
        server.shutdown();
    }

    /**
     * Queues exactly one reply before each call so every call is answered; takeRequest returns
     * null if nothing arrives within 5 seconds, and the caller's getPath then throws
     * NullPointerException.
     */
    private RecordedRequest get(String url) throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        assertEquals("ok", NetworkUtilsCompat.executeGet(0, url));
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    @Test
    public void appRequestArrivesRewrittenWithEnvHeaders() throws Exception {
        boolean joined = false;
        for (Interceptor i : RetrofitUtils.getInterceptors()) {
            // The |= keeps the flag true once any interceptor matches.
            joined |= i instanceof RequestInterceptor;
        }
        assertTrue("the launch adds RequestInterceptor to the app's client", joined);
        BoeHelper.setTtEnv("boe_dev");
        BoeHelper.setPpeOpen(true);
        RecordedRequest r = get("https://log.apphub.example/service/2/device_register/?aid=1");
        // Only the host changed on the way: path and query reach the server as sent.
        assertEquals("/service/2/device_register/?aid=1", r.getPath());
        assertEquals("boe_dev", r.getHeader("X-Tt-Env"));
        assertEquals("1", r.getHeader("X-Use-Ppe"));
    }

    @Test
    public void getCarriesTheCommonParamsWhenAsked() throws Exception {
        // Set before the request so the common params carry these ids; the finally block blanks
        // them for other tests.
        AppLog.setDeviceIds("1234567890", "9876543210");
        try {
            assertEquals("/a/?device_id=1234567890&iid=9876543210", get("https://log.apphub.example/a/").getPath());
            server.enqueue(new MockResponse().setBody("ok"));
            // Passing false leaves the common params off, so the path arrives bare.
            NetworkUtilsCompat.executeGet(0, "https://log.apphub.example/b/", false);
            assertEquals("/b/", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        } finally {
            AppLog.setDeviceIds("", "");
        }
    }

    @Test
    public void envHeadersFollowTheSwitches() throws Exception {
        // log paths get them only with PPE on
        BoeHelper.setTtEnv("boe_dev");
        RecordedRequest r = get("https://log.apphub.example/service/2/app_log/");
        // A log path with only an env set gets no env header, unlike the ordinary path in the
        // first test.
        assertNull(r.getHeader("X-Tt-Env"));
        BoeHelper.setPpeOpen(true);
        r = get("https://log.apphub.example/service/2/app_log/");
        assertEquals("boe_dev", r.getHeader("X-Tt-Env"));
        // "empty" routes without naming an env
        BoeHelper.setTtEnv("empty");
        r = get("https://log.apphub.example/a/");
        // X-Use-Ppe is 1 here because setPpeOpen(true) is still on from above.
        assertEquals("1", r.getHeader("X-Use-Ppe"));
        assertNull(r.getHeader("X-Tt-Env"));
        // gate closed: nothing
        BaseApplication.getInst().setChannel(channel);
        ConfigGate.init();
        r = get("https://log.apphub.example/a/");
        // The headers stop as soon as the gate closes, although the switches are still set.
        assertNull(r.getHeader("X-Use-Ppe"));
    }

    @Test
    public void forceHttpsUpgradesHttpUrls() throws Exception {
        final List<String> seen = new ArrayList<>();
        // Answers without calling proceed, so nothing connects to port 1; it records the URL as
        // the earlier steps left it.
        Interceptor last = new Interceptor() {
            @Override
            public SsResponse<?> intercept(Chain chain) {
                seen.add(chain.request().getUrl());
                return new SsResponse<>(200, null, "ok".getBytes());
            }
        };
        // Added through ProxyRetrofitUtils; the final assertion shows that remove also takes it
        // off RetrofitUtils' list.
        ProxyRetrofitUtils.add(last);
        try {
            NetworkUtilsCompat.executeGet(0, "http://127.0.0.1:1/x");
            AppSettings.getInstance().forceHttps.set(1);
            NetworkUtilsCompat.executeGet(0, "http://127.0.0.1:1/x");
        } finally {
            // Reset in finally so a failing call still leaves forceHttps and the interceptor list
            // as they were.
            AppSettings.getInstance().forceHttps.set(0);
            ProxyRetrofitUtils.remove(last);
        }
        assertEquals("http://127.0.0.1:1/x", seen.get(0));
        // The second call, made with forceHttps at 1, reached the interceptor as https.
        assertEquals("https://127.0.0.1:1/x", seen.get(1));
        assertTrue(!RetrofitUtils.getInterceptors().contains(last));
    }
}
