/*
 * Adapts MonitorBase reporting calls to an SDKMonitor instance. initMonitor must succeed first. It
 * parses a JSON config, registers config and report URLs for the app id, starts the monitor with a
 * callback that supplies common parameters, and stores the instance. Until then sdkMonitor is null
 * and every report method returns without doing anything.
 */
package app.util;

import android.content.Context;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitor;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateDownloader extends MonitorBase {

    /**
     * Set only at the end of a successful initMonitor; a later successful call replaces it.
     */
    private SDKMonitor sdkMonitor;

    @Override
    public void reportSla(long duration, long sendTime, String url, String ip, String traceCode, int status, JSONObject extra) {
        if (this.sdkMonitor == null) {
            return;
        }
        sdkMonitor.monitorSLA(duration, sendTime, url, ip, traceCode, status, extra);
    }

    @Override
    public void reportEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        if (this.sdkMonitor == null) {
            return;
        }
        // Events whose category and metric are both empty are dropped; both objects must be
        // non-null, since their length is read.
        if (category.length() > 0 || metric.length() > 0) {
            sdkMonitor.monitorEvent(serviceName, category, metric, extra);
        }
    }

    @Override
    public boolean initMonitor(String config) {
        Context context = ContextHolder.getInstance().getContext();
        String appId = null;
        String commonValue = null;
        JSONObject extra = null;
        try {
            extra = new JSONObject(config);
        } catch (JSONException e1) {
            String decoded = (String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{});
        }
        // Invalid JSON leaves extra null, so the method returns false here.
        if (extra == null) {
            return false;
        }
        try {
            // A missing key or a value of the wrong type throws JSONException, which makes the
            // method return false.
            appId = extra.getString((String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{}));
            commonValue = extra.getString((String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{}));
            ArrayList<String> configUrls = new ArrayList();
            ArrayList<String> reportUrls = new ArrayList();
            JSONArray configUrlsArray = extra.getJSONArray((String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{}));
            JSONArray reportUrlsArray = extra.getJSONArray((String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{}));
            for (int i = 0; i < configUrlsArray.length(); i++)
                configUrls.add(configUrlsArray.getString(i));
            for (int i = 0; i < reportUrlsArray.length(); i++)
                reportUrls.add(reportUrlsArray.getString(i));
            // Both URL lists must be non-empty; otherwise nothing is registered and the monitor is
            // not started.
            if (configUrls.size() > 0 && reportUrls.size() > 0) {
                SDKMonitorUtils.setConfigUrl(appId, configUrls);
                SDKMonitorUtils.setDefaultReportUrl(appId, reportUrls);
            } else
                return false;
        } catch (JSONException e) {
            String decoded = (String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{});
            return false;
        }
        // Two entries are removed from the parsed object before it is passed on, so the init
        // parameters carry only the remaining keys.
        extra.remove((String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{}));
        extra.remove((String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{}));
        // initParams is the same object as extra, so the callback below reads its flag from the
        // config after those removals.
        final JSONObject initParams = extra;
        final String commonParamValue = commonValue;
        SDKMonitorUtils.initMonitor(context, appId, extra, new SDKMonitor.IGetExtendParams() {
            @Override
            public String getSessionId() {
                return null;
            }

            @Override
            public Map<String, String> getCommonParams() {
                Map<String, String> commonParams = new HashMap<>();
                // If the flag is absent or not a boolean, the first entry is left out, but the
                // second is still added.
                try {
                    commonParams.put((String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{}),
                            (String) (initParams.getBoolean((String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{}))
                                    ? StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{})
                                    : StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{})));
                } catch (JSONException e) {
                    String decoded = (String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{});
                }
                commonParams.put((String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{}), commonParamValue);
                return commonParams;
            }
        });
        // The instance is looked up by the same appId used for registration and init.
        this.sdkMonitor = SDKMonitorUtils.getInstance(appId);
        return true;
    }

    @Override
    public void reportApiError(long duration, long sendTime, String url, String ip, String traceCode, int status, JSONObject extra) {
        if (this.sdkMonitor == null) {
            return;
        }
        sdkMonitor.monitorApiError(duration, sendTime, url, ip, traceCode, status, extra);
    }
}
