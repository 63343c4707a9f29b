/*
 * Tests of network error reporting. An image request callback registered at launch writes a
 * monitor report with code, IP and timings. NetworkErrorMonitor.resolveErrorCode and
 * HttpUtils.getErrorCode each map exceptions to numeric codes. The shared OkHttp client is checked
 * for its TLS 1.2 socket factory, and lastReport reads the newest report after each callback.
 */
package com.alvabex.android.common.businesslib.common.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.util.HttpUtils;
import com.alvabex.android.foundation.image.network.ImageNetworkHooks;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.ok3.impl.OkHttp3Builder;
import com.bytedance.frameworks.baselib.network.http.ok3.impl.Tls12SocketFactory;
import com.bytedance.ttnet.http.HttpRequestInfo;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

@RunWith(RobolectricTestRunner.class)
public class NetworkImageMonitorTest {

    /**
     * Returns the last element of the list from that call chain; on an empty list the index is -1
     * and get throws IndexOutOfBoundsException.
     */
    public static JSONObject lastReport() {
        List<JSONObject> reports = com.bytedance.article.common.monitor.a.a().b();
        return reports.get(reports.size() - 1);
    }

    @Test
    public void imageRequestsAreReportedWithTheirCode() throws Exception {
        ImageNetworkHooks.Callback callback = ImageNetworkHooks.getCallback();
        // Null means the launch did not register the image callback, and the rest of the test
        // would throw.
        assertNotNull("the launch registers the monitor", callback);
        HttpRequestInfo info = new HttpRequestInfo();
        info.remoteIp = "127.0.0.9";
        info.totalTime = 120;
        // A timeout whose message reads "connect timed out" is reported with code 2, unlike the
        // bare SocketTimeoutException below, which maps to 3.
        callback.onError(5, 0, "https://img.example/a.jpg", info, new SocketTimeoutException("connect timed out"), null);
        JSONObject report = lastReport();
        assertEquals(2, report.getInt("code"));
        assertEquals("127.0.0.9", report.getString("ip"));
        // remoteIp and totalTime from HttpRequestInfo come through as ip and metric.timing_total.
        assertEquals(120, report.getJSONObject("metric").getLong("timing_total"));
        assertTrue(report.getJSONObject("metric").has("cronet_open"));
        callback.onSuccess(6, 0, "https://img.example/b.jpg", null, null, null);
        // A success with no request info is still reported, with code 200.
        assertEquals(200, lastReport().getInt("code"));
    }

    @Test
    public void monitorErrorCodes() {
        String[] ip = new String[1];
        // An HTTP error keeps its status as the code; ip is a one-slot array that the method can
        // fill.
        assertEquals(404, NetworkErrorMonitor.resolveErrorCode(new HttpResponseException(404, "nf"), ip));
        assertEquals(6, NetworkErrorMonitor.resolveErrorCode(new SocketException("Connection reset by peer"), ip));
        assertEquals(3, NetworkErrorMonitor.resolveErrorCode(new SocketTimeoutException(), ip));
        assertEquals(11, NetworkErrorMonitor.resolveErrorCode(new UnknownHostException("h"), ip));
        // The ENOSPC message maps to 32, while an unrecognised RuntimeException falls back to 1.
        assertEquals(32, NetworkErrorMonitor.resolveErrorCode(new IOException("write failed: ENOSPC (No space left on device)"), ip));
        assertEquals(1, NetworkErrorMonitor.resolveErrorCode(new RuntimeException(), ip));
        assertEquals(2, NetworkErrorMonitor.resolveErrorCode(new ConnectTimeoutException("Connect to img.example/10.1.2.3:443 timed out"), ip));
        // The address between "/" and ":" in the connect-timeout message is written to ip[0].
        assertEquals("10.1.2.3", ip[0]);
    }

    @Test
    public void apiErrorCodes() {
        android.content.Context context = BaseApplication.getInst();
        // Here 503 gives 19 and 500 gives 16; these codes differ from resolveErrorCode's for the
        // same statuses.
        assertEquals(19, HttpUtils.getErrorCode(context, new HttpResponseException(503, "busy")));
        assertEquals(16, HttpUtils.getErrorCode(context, new HttpResponseException(500, "err")));
        assertEquals(21, HttpUtils.getErrorCode(context, new SSLPeerUnverifiedException("peer")));
        assertEquals(18, HttpUtils.getErrorCode(context, new RuntimeException()));
        // A timeout with a null context gives 14; with a context and no active network, set next,
        // it gives 12.
        assertEquals(14, HttpUtils.getErrorCode(null, new SocketTimeoutException()));
        // This comes last because it changes what the following getErrorCode call sees;
        // Robolectric resets it before the next test.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(12, HttpUtils.getErrorCode(context, new SocketTimeoutException()));
    }

    @Test
    public void okHttpClientsUseTls12() {
        assertTrue(OkHttp3Builder.getOkHttpClient().sslSocketFactory() instanceof Tls12SocketFactory);
    }
}
