/*
 * Thin entry points that forward monitoring data, such as API errors, SLA samples, service
 * metrics, status rates, log events, durations and exceptions, to ErrorReporter with the arguments
 * unchanged. It keeps no state; getLogTypeSwitch lets callers ask ErrorReporter whether a log type
 * is enabled.
 */
package com.alvabex.hostcommon.proxy.utils;

import com.alvabex.android.common.businesslib.common.monitor.ErrorReporter;

import org.json.JSONObject;

public class MonitorVideo {

    /**
     * Monitor network request.
     *
     * @param startTime      start timestamp
     * @param endTime        end timestamp
     * @param path           url path
     * @param service        service name
     * @param exception      error
     * @param errorType      error type
     * @param extraJsonParam extra JSON data
     */
    @NewProxy(version = 313)
    public static void monitorApiError(long startTime, long endTime, String path, String service, String exception, int errorType, JSONObject extraJsonParam) {
        ErrorReporter.reportApiError(startTime, endTime, path, service, exception, errorType, extraJsonParam);
    }

    @NewProxy(version = 313)
    public static void monitorSLA(long startTime, long endTime, String path, String service, String exception, int errorType, JSONObject extraJsonParam) {
        // Takes the same arguments as monitorApiError but routes them to reportSla instead of
        // reportApiError.
        ErrorReporter.reportSla(startTime, endTime, path, service, exception, errorType, extraJsonParam);
    }

    @NewProxy(version = 313)
    public static void monitorDirectOnService(String metric, String tag, float value) {
        ErrorReporter.reportDirectOnService(metric, tag, value);
    }

    @NewProxy(version = 313)
    public static void monitorStatusRate(String key, int errorType, JSONObject extraJsonParam) {
        // Only the key, errorType and extra JSON go out here; no start or end times are sent,
        // unlike the API and SLA calls.
        ErrorReporter.reportStatusRate(key, errorType, extraJsonParam);
    }

    @NewProxy(version = 313)
    public static void monitorLogSend(String type, JSONObject extraJsonParam) {
        ErrorReporter.reportLogSend(type, extraJsonParam);
    }

    @NewProxy(version = 313)
    public static boolean getLogTypeSwitch(String type) {
        return ErrorReporter.isLogTypeEnabled(type);
    }

    /**
     * Log value.
     *
     * @param key    key
     * @param tag    tag
     * @param value  value
     */
    @NewProxy(version = 313)
    public static void monitorDuration(String key, String tag, float value) {
        ErrorReporter.reportDuration(key, tag, value);
    }

    /**
     * Overload of monitorDuration that takes two JSON objects instead of a tag and a float; each
     * reaches the reportDuration overload matching its argument types.
     */
    @NewProxy(version = 313)
    public static void monitorDuration(String key, JSONObject jsonParam, JSONObject extraJsonParam) {
        ErrorReporter.reportDuration(key, jsonParam, extraJsonParam);
    }

    @NewProxy(version = 313)
    public static void monitorException(String exceptionMessage, JSONObject jsonBody) {
        ErrorReporter.reportException(exceptionMessage, jsonBody);
    }

    /**
     * 处理部分场景只用exception message的特殊场景
     */
    @NewProxy(version = 313)
    public static void monitorException(String className, String exceptionMessage) {
        ErrorReporter.reportException(className, exceptionMessage);
    }
}
