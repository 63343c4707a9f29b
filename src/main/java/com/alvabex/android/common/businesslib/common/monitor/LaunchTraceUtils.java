/*
 * Records launch timing on SystemClock.elapsedRealtime, which keeps counting through deep sleep,
 * so differences are real elapsed milliseconds. startTrace sets the start time and empties the
 * span map. startSpan and endSpan pair up through a key built from the group and the span.
 * MonitorHelper reads the start time for its full-drawn log.
 */
package com.alvabex.android.common.businesslib.common.monitor;

import android.os.SystemClock;

import com.bytedance.common.utility.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Startup trace: the app start time (elapsedRealtime, from the Application constructor) and named
 * spans within a group, each logged with its duration when it ends.
 */
public class LaunchTraceUtils {
    private static final String TAG = "LaunchTrace";
    /**
     * Volatile because it is written by startTrace and read by getAppStartTime from any thread; it
     * is zero until startTrace runs.
     */
    private static volatile long sAppStartTime;
    private static final Map<String, Long> sSpans = new ConcurrentHashMap<>();

    public static void startTrace() {
        sAppStartTime = SystemClock.elapsedRealtime();
        sSpans.clear();
    }

    private static volatile boolean sIsUpdatePluginLaunch;

    public static boolean isNewUserBoot() {
        return MonitorHelper.isNewUserFirstLaunch();
    }

    /** Set once a plug-in was first installed during this launch. */
    public static void setIsUpdatePluginLaunch(boolean value) {
        sIsUpdatePluginLaunch = value;
    }

    public static boolean isIsUpdatePluginLaunch() {
        return sIsUpdatePluginLaunch;
    }

    public static long getAppStartTime() {
        return sAppStartTime;
    }

    public static void startSpan(String group, String span) {
        // Starting a span again before it ends replaces its start time. Example: a span started at
        // 1000 and ended at 1250 logs "group span 250ms".
        sSpans.put(group + "#" + span, SystemClock.elapsedRealtime());
    }

    /** Drops the spans still open, so ending them later logs nothing. */
    public static void cancelTrace() {
        sSpans.clear();
    }

    /** A span never started, or already ended, is ignored. */
    public static void endSpan(String group, String span) {
        Long start = sSpans.remove(group + "#" + span);
        if (start != null) {
            Logger.i(TAG, group + " " + span + " " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
