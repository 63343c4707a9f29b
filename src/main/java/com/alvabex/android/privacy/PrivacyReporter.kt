/*
 * Sends launch and privacy-choice events as GET requests to a report endpoint on the host from
 * NetHostProxyUtils. The public report* methods build parameters through ParamBuilder.
 * reportEventAsync copies them and, on the normal executor, adds vid_t2 and calls reportEvent.
 * reportEvent encodes the event, app details and device details as query parameters. A request
 * failure or a non-"success" message goes to reportThrowable, and callers get no result.
 */
package com.alvabex.android.privacy

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.bytedance.article.common.monitor.stack.ExceptionMonitor
import com.bytedance.common.utility.Logger
import com.bytedance.common.utility.StringUtils
import com.bytedance.common.utility.concurrent.TTExecutors
import com.alvabex.android.common.businesslib.common.monitor.LaunchTraceUtils
import com.alvabex.hostcommon.proxy.common.network.NetworkUtilsCompat
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.alvabex.hostcommon.proxy.utils.NetHostProxyUtils
import com.alvabex.hostcommon.proxy.utils.UrlBuilder
import com.ss.android.common.applog.AppLog
import com.ss.android.deviceregister.DeviceRegisterManager
import com.ss.android.deviceregister.utils.Cdid
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedList

object PrivacyReporter {
    /**
     * The host is read once, when the object is first used, so later host changes are not seen.
     */
    private val baseUrl = "https://" + NetHostProxyUtils.getHost()

    @JvmStatic
    fun reportPreAppLaunch() {
        reportEventAsync("pre_app_launch", null)
    }

    @JvmStatic
    fun reportColdStartPrivacy(isColdStartShow: Boolean) {
        if (isColdStartShow) {
            reportEventAsync("coldstart_private_show",
                buildParams {
                    // Duration is in milliseconds since the app start time.
                    putValue("duration", elapsedSinceLaunch())
                })
        } else {
            reportEventAsync("coldstart_private_confirm_show",
                buildParams {
                    putValue("duration", elapsedSinceLaunch())
                })
        }
    }

    @JvmStatic
    fun reportPrivacyChoice(isColdStart: Boolean, isGranted: Boolean) {
        // Separate event names distinguish the choice on the first dialog from the choice on the
        // confirmation dialog.
        reportEventAsync(if (isColdStart) "coldstart_private_choice" else "coldstart_private_confirm_choice",
            buildParams {
                putValue("choice", if (isGranted) "agree" else "disagree")
                putValue("duration", elapsedSinceLaunch())
            })
    }

    @JvmStatic
    private fun reportEventAsync(eventName: String, jsonObject: JSONObject?) {
        // The copy is taken on the caller's thread. Later changes the caller makes to its object
        // do not reach the queued report, and vid_t2 is added to the copy rather than the caller's
        // object. The copy is shallow, so nested objects are still shared.
        val copy = copyJsonObject(jsonObject)
        val params = copy ?: JSONObject()
        executeNormal {
            // An empty event name is dropped silently, but only after the task has been scheduled.
            if (StringUtils.isEmpty(eventName)) {
                return@executeNormal
            }
            try {
                params.put("vid_t2", AppLog.getAbSDKVersion())
            } catch (e: JSONException) {
                Logger.i(Log.getStackTraceString(e))
            }
            reportEvent(eventName, params, HostApplicationUtils.getContext())
        }
    }

    private fun reportEvent(key: String, value: JSONObject, context: Context) {
        val timeStamp = System.currentTimeMillis()
        // All data, including the serialized JSON value, travels in the query string.
        val builder = UrlBuilder("$baseUrl/api/event/report/")
        builder.addParam("key", key)
        builder.addParam("value", value.toString())
        builder.addParam("timestamp", timeStamp.toString())
        builder.addParam("timeCheck", Cdid.get(context))
        try {
            // A failure to read this ID is ignored, and the report is still sent without it.
            builder.addParam("cud", HostApplicationUtils.readClientUDID(context))
        } catch (ignored: Throwable) {
        }
        builder.addParam("app_name", "ott")
        builder.addParam("channel", HostApplicationUtils.getChannel())
        builder.addParam("version_code", HostApplicationUtils.getVersionCode())
        builder.addParam("os_api", Build.VERSION.SDK_INT.toString())
        builder.addParam("device_type", Build.MODEL)
        builder.addParam("device_brand", Build.BRAND)
        try {
            var version = Build.VERSION.RELEASE
            // For example, a 12-character release string keeps only its first 10 characters.
            version = if (version != null && version.length > 10) version.substring(0, 10) else version
            builder.addParam("os_version", version.toString())
        } catch (ignored: Exception) {
        }
        builder.addParam("update_version_code", HostApplicationUtils.getUpdateVersionCode())
        builder.addParam("manifest_version_code", HostApplicationUtils.getManifestVersionCode())
        // If updateUrl throws, the unmodified builder URL is used.
        val url = try {
            HostApplicationUtils.updateUrl(context, builder.toString())
        } catch (ignored: Throwable) {
            builder.toString()
        }
        val pushUrl = appendQueryParam(url, "req_id", DeviceRegisterManager.getRequestId())
        try {
            // An empty response counts as success. A body that is not valid JSON throws and is
            // reported through the catch block.
            val response = NetworkUtilsCompat.executeGet(200 * 1024, pushUrl, false)
            if (!StringUtils.isEmpty(response)) {
                val jsonObject = JSONObject(response)
                if ("success" != jsonObject.optString("message", "")) {
                    reportThrowable(Exception("$key request failed."))
                }
            }
        } catch (t: Throwable) {
            reportThrowable(Exception(key, t))
        }
    }

    private fun copyJsonObject(jsonObject: JSONObject?): JSONObject? {
        if (jsonObject != null) {
            val names = LinkedList<String>()
            // If keys() returns null, the method falls through to null and the caller starts from
            // an empty object. If the copy fails, the original object is returned, so it will
            // receive vid_t2.
            jsonObject.keys()?.run {
                while (hasNext()) {
                    names.add(next())
                }
                return try {
                    JSONObject(jsonObject, names.toTypedArray())
                } catch (throwable: Exception) {
                    Logger.i(Log.getStackTraceString(throwable))
                    jsonObject
                }
            }
        }
        return null
    }

    private fun appendQueryParam(url: String, key: String, value: String?): String {
        try {
            // The URL is returned unchanged when the key or value is empty, or when parsing
            // throws.
            if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
                val uriBuilder = Uri.parse(url).buildUpon()
                uriBuilder.appendQueryParameter(key, value)
                return uriBuilder.build().toString()
            }
        } catch (throwable: Throwable) {
            Logger.i(Log.getStackTraceString(throwable))
        }
        return url
    }

    fun buildParams(action: ParamBuilder.() -> Unit): JSONObject {
        val builder = ParamBuilder().apply(action)
        return builder.json
    }

    fun executeNormal(runnable: Runnable) {
        // If no executor is available, the event is dropped.
        TTExecutors.getNormalExecutor()?.execute(runnable)
    }

    fun reportThrowable(throwable: Throwable) {
        // Debug builds only log, and nothing is sent to the monitor.
        if (!Logger.debug()) {
            ExceptionMonitor.ensureNotReachHere(throwable)
        }
    }

    private fun elapsedSinceLaunch(): Long {
        return SystemClock.elapsedRealtime() - LaunchTraceUtils.getAppStartTime()
    }

    class ParamBuilder {
        val json = JSONObject()

        fun putValue(key: String, value: Any?) {
            // The branch picks the matching JSONObject.put overload. A null value is stored as
            // JSONObject.NULL because put with a null value would remove the key instead of
            // recording it.
            when (value) {
                is Boolean -> json.put(key, value)
                is Int -> json.put(key, value)
                is Double -> json.put(key, value)
                is Long -> json.put(key, value)
                is Any -> json.put(key, value)
                null -> json.put(key, JSONObject.NULL)
            }
        }
    }
}
