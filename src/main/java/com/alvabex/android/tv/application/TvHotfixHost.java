/*
 * Implements HotfixHost for the urgent module, answering its questions from the BaseApplication
 * passed in, from NetHostUtils and from AppLog. TvApplication installs it during attach, after
 * filling the identity fields, so the version, channel and aid answers read values that are
 * already set. Events go to AppLog as urgent_event entries, while patch and fix results are only
 * logged.
 */
package com.alvabex.android.tv.application;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.network.NetHostUtils;
import com.alvabex.android.tv.R;
import com.bytedance.urgent.HotfixHost;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.lib.AppLogNewUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's side of the urgent module: its identity, hosts, screen resources, and where the
 * urgent events and fix results go.
 */
public class TvHotfixHost implements HotfixHost {
    private static final String TAG = "TvHotfixHost";

    /**
     * The application whose fields provide the identity answers; it is held for the host's whole
     * lifetime.
     */
    private final BaseApplication app;

    public TvHotfixHost(BaseApplication app) {
        this.app = app;
    }

    @Override
    public int getVersionCode() {
        return app.getVersionCode();
    }

    @Override
    public int getMinVersionCode() {
        // The minimum version is reported as the current version code.
        return app.getVersionCode();
    }

    @Override
    public String getCdnHost() {
        return NetHostUtils.getCdnHost();
    }

    @Override
    public Context getContext() {
        return app;
    }

    @Override
    public String getApiHost() {
        return NetHostUtils.getApiHost();
    }

    @Override
    public Class<?> getMainActivityClass() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // Resolves the launcher activity from the package's launch intent, giving null when
            // there is no launch intent or component, or when the class can't be loaded.
            return launch == null || launch.getComponent() == null ? null : Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Override
    public void onPatchDownloaded(File patchFile) {
        // Only logged; the downloaded file is not touched here.
        Log.i(TAG, "patch downloaded: " + patchFile);
    }

    @Override
    public Map<String, Object> getCommonParams() {
        // A new map is built on each call, so the urgent module can change the result without
        // affecting later calls.
        Map<String, Object> params = new HashMap<>();
        params.put("aid", app.getAid());
        params.put("app_name", app.getAppName());
        params.put("version_code", app.getVersionCode());
        params.put("update_version_code", app.getOriginUpdateVersionCode());
        params.put("channel", app.getChannel());
        params.put("device_platform", "android");
        String did = getDeviceId();
        // device_id is left out while AppLog has no server device id, instead of being sent as
        // null.
        if (did != null) {
            params.put("device_id", did);
        }
        return params;
    }

    @Override
    public int getTimeoutSeconds() {
        // A fixed 15-second timeout with a single retry.
        return 15;
    }

    @Override
    public int getMaxRetryCount() {
        return 1;
    }

    @Override
    public void uploadEvents(List<JSONObject> eventLogs) {
        for (JSONObject event : eventLogs) {
            // Each event is sent on its own under the one event name "urgent_event", with the JSON
            // object as its parameters.
            AppLogNewUtils.onEventV3("urgent_event", event);
        }
    }

    @Override
    public void flushEvents() {
    }

    @Override
    public String getAppKey() {
        // Uses the same SDK_APP_ID that TvApplication passes to BaseApplication as the aid.
        return BaseApplication.SDK_APP_ID;
    }

    @Override
    public String getAppSecret() {
        return "";
    }

    @Override
    public String getDeviceId() {
        // Can return null, which getCommonParams checks for.
        return AppLog.getServerDeviceId();
    }

    @Override
    public String getChannel() {
        return app.getChannel();
    }

    @Override
    public void onUrgentFixDone() {
        Log.i(TAG, "urgent fix done");
    }

    @Override
    public int getBackgroundRes() {
        return R.drawable.urgent_background;
    }

    @Override
    public int getTextColorRes() {
        return R.color.urgent_text;
    }

    @Override
    public int getItemBackgroundRes() {
        return R.drawable.urgent_item_background;
    }

    @Override
    public Map<String, Object> getAppInfo() {
        // Like getCommonParams, a new map on each call; it adds the version name and leaves out
        // the channel and device fields.
        Map<String, Object> info = new HashMap<>();
        info.put("version_code", app.getVersionCode());
        info.put("version_name", app.getVersion());
        info.put("update_version_code", app.getOriginUpdateVersionCode());
        return info;
    }
}
