/*
 * Exercises NetworkUtilsCompat and NetworkStatus against an OkHttp MockWebServer. It covers GET,
 * form POST, gzip POST, a download with a size cap and failure handling, plus connectivity queries
 * and change listeners driven by Robolectric's shadow ConnectivityManager. Each test gets a fresh
 * server started in setUp and shut down in tearDown. Responses are enqueued in request order, and
 * takeRequest checks what the code sent.
 */
package com.alvabex.hostcommon.proxy.common.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.network.NetworkStatus;
import com.bytedance.common.utility.CommonHttpException;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.frameworks.baselib.network.http.util.DownloadFileTooLargeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsCompatTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Absolute URL on the server's random local port.
     */
    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * A negative type clears the active network to simulate no connection; any other value
     * installs a connected network of that type.
     */
    private static void setNetwork(int type) {
        ConnectivityManager cm = BaseApplication.getInst().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void getPostAndDownloadReachTheServer() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        assertEquals("hello", NetworkUtilsCompat.executeGet(0, url("/get?a=1")));
        assertEquals("/get?a=1", server.takeRequest().getPath());

        server.enqueue(new MockResponse().setBody("posted"));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        // LinkedHashMap keeps insertion order, so the form body is a=1&b=x+y, with the space
        // encoded as '+'.
        params.put("b", "x y");
        assertEquals("posted", NetworkUtilsCompat.executePost(0, url("/post"), params));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("a=1&b=x+y", post.getBody().readUtf8());

        byte[] file = {1, 2, 3, 4, 5};
        server.enqueue(new MockResponse().setBody(new Buffer().write(file)));
        // With 0 as the first argument, all five bytes download.
        assertArrayEquals(file, NetworkUtilsCompat.downloadFile(0, url("/file")));
    }

    @Test
    public void gzipPostSendsCompressedBody() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status_code\":0}"));
        String body = "{\"plugin\":\"p\"}";
        // The body is gzipped and sent with a Content-Encoding header; the test unzips it to
        // compare.
        assertEquals("{\"status_code\":0}", NetworkStatus.post(0, url("/report"), body.getBytes(),
                NetworkUtils.CompressType.GZIP, "application/json; charset=utf-8"));
        RecordedRequest r = server.takeRequest();
        assertEquals("gzip", r.getHeader("Content-Encoding"));
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(r.getBody().readByteArray()));
        assertEquals(body, new Buffer().readFrom(in).readUtf8());
    }

    @Test
    public void failuresAnswerNullOrThrow() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        // GET answers null on a 500, while NetworkStatus.post throws CommonHttpException carrying
        // the status.
        assertNull(NetworkUtilsCompat.executeGet(0, url("/x")));
        server.enqueue(new MockResponse().setResponseCode(503));
        try {
            NetworkStatus.post(0, url("/x"), new byte[1], NetworkUtils.CompressType.GZIP, "text/plain");
            fail();
        } catch (CommonHttpException e) {
            assertEquals(503, e.getResponseCode());
        }
        server.enqueue(new MockResponse().setBody("0123456789"));
        try {
            // Ten bytes against a limit of 3 throws DownloadFileTooLargeException.
            NetworkUtilsCompat.downloadFile(3, url("/big"));
            fail();
        } catch (DownloadFileTooLargeException expected) {
        }
    }

    @Test
    public void wifiAndNetworkState() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Wifi counts as both wifi and network on; mobile is network on but not wifi; no active
        // info is no network.
        assertTrue(NetworkUtilsCompat.isWifiOn());
        assertTrue(NetworkUtilsCompat.isNetworkOn());
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertFalse(NetworkUtilsCompat.isWifiOn());
        assertTrue(NetworkUtilsCompat.isNetworkOn());
        setNetwork(-1);
        assertFalse(NetworkUtilsCompat.isNetworkOn());
    }

    @Test
    public void listenersHearEachChangeOnce() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        final List<NetworkUtils.NetworkType> heard = new ArrayList<>();
        NetworkUtilsCompat.NetworkChangeListener listener = heard::add;
        NetworkUtilsCompat.NetworkChangeListener other = networkType -> { };
        NetworkUtilsCompat.addNetChangeListener(listener);
        // The listener is added twice and "other" is added then removed. A single entry in heard
        // shows duplicates are not notified twice and the removed listener gets nothing.
        NetworkUtilsCompat.addNetChangeListener(listener);
        NetworkUtilsCompat.addNetChangeListener(other);
        NetworkUtilsCompat.removeNetChangeListener(other);
        try {
            setNetwork(ConnectivityManager.TYPE_WIFI);
            BaseApplication.getInst().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The broadcast is delivered on the main looper; idling runs the receiver.
            shadowOf(Looper.getMainLooper()).idle();
            // Same network type as the previous broadcast, so no listener call follows.
            BaseApplication.getInst().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // no change
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Removed in finally so the listener stays registered for no later test, even if a
            // broadcast step throws.
            NetworkUtilsCompat.removeNetChangeListener(listener);
        }
        assertEquals(1, heard.size());
        assertEquals(NetworkUtils.NetworkType.WIFI, heard.get(0));
    }
}
