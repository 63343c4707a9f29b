// Stand-in for the maker's file logger (com.ss.android.agilelogger.ALog): writes to logcat. No log
// files are kept here, so sConfig stays null and the write function address is 0.
package com.ss.android.agilelogger;

import android.util.Log;

public class ALog {
    public static ALogConfig sConfig;

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }

    public static boolean isInitSuccess() {
        return false;
    }

    public static void flush() {
    }

    public static void forceLogSharding() {
    }

    public static long getALogWriteFuncAddr() {
        return 0L;
    }
}
