// Stand-in for the APM SDK's monitor (com.bytedance.framwork.core.sdkmonitor.SDKMonitor). Plain: it
// keeps each reported item where the app can read it back, logs, and sends nothing.
package com.bytedance.framwork.core.sdkmonitor;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class SDKMonitor {
    public interface IGetExtendParams {
        String getSessionId();

        Map<String, String> getCommonParams();
    }

    /** Each report as {kind, serviceOrEvent, JSONObject...}. */
    public final List<Object[]> reports = new CopyOnWriteArrayList<>();
    final String appId;

    SDKMonitor(String appId) {
        this.appId = appId;
    }

    public void monitorSLA(long duration, long sendTime, String url, String ip, String traceCode, int status, JSONObject extra) {
        keep("sla", url, extra);
    }

    public void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        keep("event", serviceName, category, metric, extra);
    }

    public void monitorApiError(long duration, long sendTime, String url, String ip, String traceCode, int status, JSONObject extra) {
        keep("api_error", url, extra);
    }

    private void keep(Object... report) {
        reports.add(report);
        Log.d("SDKMonitor", appId + " " + report[0] + " " + report[1]);
    }
}
