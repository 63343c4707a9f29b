// Stand-in for the APM SDK's entry (com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils). Plain:
// it keeps the URLs and init params per app id and hands out one local SDKMonitor per app id.
package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SDKMonitorUtils {
    public static final Map<String, List<String>> configUrls = new ConcurrentHashMap<>();
    public static final Map<String, List<String>> reportUrls = new ConcurrentHashMap<>();
    public static final Map<String, JSONObject> initParams = new ConcurrentHashMap<>();
    public static final Map<String, SDKMonitor.IGetExtendParams> extendParams = new ConcurrentHashMap<>();
    private static final Map<String, SDKMonitor> monitors = new ConcurrentHashMap<>();

    public static void setConfigUrl(String appId, List<String> urls) {
        configUrls.put(String.valueOf(appId), urls);
    }

    public static void setDefaultReportUrl(String appId, List<String> urls) {
        reportUrls.put(String.valueOf(appId), urls);
    }

    public static void initMonitor(Context context, String appId, JSONObject params, SDKMonitor.IGetExtendParams extend) {
        initParams.put(String.valueOf(appId), params);
        if (extend != null) {
            extendParams.put(String.valueOf(appId), extend);
        }
    }

    public static SDKMonitor getInstance(String appId) {
        String key = String.valueOf(appId);
        SDKMonitor monitor = monitors.get(key);
        if (monitor == null) {
            monitor = new SDKMonitor(key);
            monitors.put(key, monitor);
        }
        return monitor;
    }
}
