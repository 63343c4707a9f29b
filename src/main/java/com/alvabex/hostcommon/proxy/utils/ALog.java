/*
 * Static logging facade in which each method forwards its arguments unchanged to the agilelogger
 * ALog class. It covers the verbose to error levels, init status, flushing, sharding and the log
 * directory. No state lives here, so call order and threading are whatever the underlying logger
 * requires.
 */
package com.alvabex.hostcommon.proxy.utils;

public class ALog {

    @NewProxy(version = 313)
    public static void v(String tag, String msg) {
        com.ss.android.agilelogger.ALog.v(tag, msg);
    }

    @NewProxy(version = 313)
    public static void d(String tag, String msg) {
        com.ss.android.agilelogger.ALog.d(tag, msg);
    }

    @NewProxy(version = 313)
    public static void i(String tag, String msg) {
        com.ss.android.agilelogger.ALog.i(tag, msg);
    }

    @NewProxy(version = 313)
    public static void w(String tag, String msg) {
        com.ss.android.agilelogger.ALog.w(tag, msg);
    }

    @NewProxy(version = 313)
    public static void w(String tag, String msg, Throwable tr) {
        com.ss.android.agilelogger.ALog.w(tag, msg, tr);
    }

    @NewProxy(version = 313)
    public static void w(String tag, Throwable tr) {
        com.ss.android.agilelogger.ALog.w(tag, tr);
    }

    @NewProxy(version = 313)
    public static void e(String tag, String msg) {
        com.ss.android.agilelogger.ALog.e(tag, msg);
    }

    @NewProxy(version = 313)
    public static void e(String tag, String msg, Throwable tr) {
        com.ss.android.agilelogger.ALog.e(tag, msg, tr);
    }

    @NewProxy(version = 313)
    public static void e(String tag, Throwable tr) {
        com.ss.android.agilelogger.ALog.e(tag, tr);
    }

    @NewProxy(version = 313)
    public static boolean isInitSuccess() {
        return com.ss.android.agilelogger.ALog.isInitSuccess();
    }

    @NewProxy(version = 313)
    public static void flush() {
        com.ss.android.agilelogger.ALog.flush();
    }

    @NewProxy(version = 313)
    public static void forceLogSharding() {
        com.ss.android.agilelogger.ALog.forceLogSharding();
    }

    @NewProxy(version = 313)
    public static String getLogDirPath() {
        // sConfig is read straight from the underlying logger. While it is null, callers get an
        // empty string rather than null, so they must test for an empty path, not for null.
        if (com.ss.android.agilelogger.ALog.sConfig != null) {
            return com.ss.android.agilelogger.ALog.sConfig.getLogDirPath();
        }
        return "";
    }

    @NewProxy(version = 313)
    public static long getALogWriteFuncAddr() {
        // Returns, unchanged, the long the underlying logger reports as the address of its write
        // function.
        return com.ss.android.agilelogger.ALog.getALogWriteFuncAddr();
    }
}
