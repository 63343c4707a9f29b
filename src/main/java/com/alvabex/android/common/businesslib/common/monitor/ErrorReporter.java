/*
 * Static reporting entry points that turn each call into one Logger line under the ErrorReporter
 * tag; nothing is sent anywhere. Error-like calls (report, reportApiError, reportException) log at
 * warn level, and timing, status and log calls at debug level.
 */
package com.alvabex.android.common.businesslib.common.monitor;

import com.bytedance.common.utility.Logger;

import org.json.JSONObject;

/**
 * Monitor events of the app (errors, durations). The monitor service is the maker's, so events are
 * only logged here.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(String key, String message) {
        // String concatenation writes a null key or message as "null" instead of failing.
        Logger.w(TAG, key + ": " + message);
    }

    public static void report(String key, JSONObject extra, JSONObject metric) {
        // JSONObject arguments are written with their toString, so the full JSON, or "null",
        // appears in the line.
        Logger.w(TAG, key + ": " + extra + " " + metric);
    }

    public static void monitorDuration(String key, String extra, float duration) {
        Logger.d(TAG, key + " " + extra + " took " + duration);
    }

    public static void reportApiError(long startTime, long endTime, String path, String service, String exception,
                                      int errorType, JSONObject extra) {
        // The duration is endTime - startTime, labelled ms. For example, start 1000 and end 1250
        // log "250ms"; reversed times give a negative number.
        Logger.w(TAG, "api error " + service + " " + path + " " + (endTime - startTime) + "ms " + errorType + " "
                + exception + " " + extra);
    }

    public static void reportSla(long startTime, long endTime, String path, String service, String exception,
                                 int errorType, JSONObject extra) {
        // Same line layout as reportApiError, but at debug level with the "sla" prefix.
        Logger.d(TAG, "sla " + service + " " + path + " " + (endTime - startTime) + "ms " + errorType + " "
                + exception + " " + extra);
    }

    public static void reportDirectOnService(String metric, String tag, float value) {
        Logger.d(TAG, metric + " " + tag + " " + value);
    }

    public static void reportStatusRate(String key, int status, JSONObject extra) {
        Logger.d(TAG, key + " status " + status + " " + extra);
    }

    public static void reportLogSend(String type, JSONObject extra) {
        Logger.d(TAG, "log " + type + " " + extra);
    }

    /** No log type is switched on, as nothing is uploaded. */
    public static boolean isLogTypeEnabled(String type) {
        return false;
    }

    public static void reportDuration(String key, String tag, float duration) {
        Logger.d(TAG, key + " " + tag + " took " + duration);
    }

    public static void reportDuration(String key, JSONObject duration, JSONObject extra) {
        Logger.d(TAG, key + " " + duration + " " + extra);
    }

    /**
     * The two reportException overloads differ only in layout: message followed by body, or class
     * name joined to message by a colon.
     */
    public static void reportException(String message, JSONObject body) {
        Logger.w(TAG, "exception " + message + " " + body);
    }

    public static void reportException(String className, String message) {
        Logger.w(TAG, "exception " + className + ": " + message);
    }
}
