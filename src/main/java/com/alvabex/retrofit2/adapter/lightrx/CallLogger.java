/*
 * Logs a throwable as two error lines: its string form, then its full stack trace.
 */
package com.alvabex.retrofit2.adapter.lightrx;

import android.util.Log;

import com.bytedance.common.utility.Logger;

public class CallLogger {
    public static void logError(Throwable t) {
        Logger.e("RxJavaCallLogger:" + t.toString());
        Logger.e("RxJavaCallLoggerPath:" + Log.getStackTraceString(t));
    }
}
