/*
 * Reports v3 analytics events through AppLogNewUtils after tagging each payload with a launch_type
 * field. The shared static flag sIsFromOpenApi picks the tag value and is read at send time.
 * Payloads arrive either as a ready JSONObject or as String varargs that JsonUtils turns into one.
 * They are sent on the calling thread or on a new ThreadPlus thread. When debug logging is on,
 * each event and its payload are logged before sending.
 */
package com.alvabex.hostcommon.proxy.common.applog;

import android.os.Bundle;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.alvabex.android.common.businesslib.legacy.json.JsonUtils;
import com.alvabex.hostcommon.proxy.utils.NewProxy;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;

public class AppLogCompat {
    private static final String LAUNCH_TYPE_APK = "apk";
    private static final String LAUNCH_TYPE_OPEN_API = "openapi";
    private static final String TAG = "AppLogCompat";

    /**
     * 是否来自Open API
     */
    public static boolean sIsFromOpenApi = false;

    @NewProxy(version = 313)
    public static void onEventV3(String event) {
        // Starts from an empty payload so the event still carries launch_type.
        JSONObject params = new JSONObject();
        appendOpenApiFlag(params);
        AppLogCompat.onEventV3(event, params);
    }

    @NewProxy(version = 313)
    public static void onEventV3(String event, JSONObject params) {
        appendOpenApiFlag(params);
        // The log line shows an empty payload when params is null.
        if (Logger.debug()) {
            Logger.d("AppLog.v3", "[" + event + "]" + (params == null ? "" : params.toString()));
        }
        AppLogNewUtils.onEventV3(event, params);
    }

    @NewProxy(version = 313)
    public static void onEventV3(String event, String... params) {
        JSONObject jsonObject = JsonUtils.buildJsonObject(params);
        appendOpenApiFlag(jsonObject);
        if (Logger.debug()) {
            Logger.d("AppLog.v3", "[" + event + "]" + jsonObject.toString());
        }
        AppLogNewUtils.onEventV3(event, jsonObject);
    }

    /**
     * Writes launch_type into params from the current sIsFromOpenApi value. For example, with the
     * flag true the payload gains launch_type=openapi, and with it false it gains launch_type=apk.
     */
    static void appendOpenApiFlag(JSONObject params) {
        JsonUtils.appendJsonObject(params, "launch_type", sIsFromOpenApi ? LAUNCH_TYPE_OPEN_API : LAUNCH_TYPE_APK);
    }

    @NewProxy(version = 313)
    public static void onEventV3BackgroundThread(final String event, final JSONObject params) {
        // The flag is read on the new thread when it runs, not when this method is called, so a
        // change in between alters the tag.
        new ThreadPlus(TAG) {
            @Override
            public void run() {
                appendOpenApiFlag(params);
                if (Logger.debug()) {
                    Logger.d("AppLog.v3 background", "[" + event + "]" + params.toString());
                }
                AppLogNewUtils.onEventV3(event, params);
            }
        }.start();
    }

    @NewProxy(version = 313)
    public static void onEventV3BackgroundThread(final String event, final String... params) {
        new ThreadPlus(TAG) {
            @Override
            public void run() {
                // The varargs are converted on the background thread, so a caller passing its own
                // array should not change it after this method returns.
                JSONObject jsonObject = JsonUtils.buildJsonObject(params);
                appendOpenApiFlag(jsonObject);
                if (Logger.debug()) {
                    Logger.d("AppLog.v3 background", "[" + event + "]" + jsonObject.toString());
                }

                AppLogNewUtils.onEventV3(event, jsonObject);
            }
        }.start();
    }

    /**
     * Passes the Bundle straight to AppLog.setCustomerHeader; no launch_type tag is added on this
     * path.
     */
    @NewProxy(version = 313)
    public static void addParams2EventHeader(Bundle info) {
        AppLog.setCustomerHeader(info);
    }
}
