// Stand-in for the maker's utility library logger (com.bytedance.common.utility.Logger): writes to logcat
// and to the writers given to registerLogHandler.
package com.bytedance.common.utility;

import android.util.Log;

public class Logger {
    private static int sLogLevel = Log.INFO;
    private static final java.util.List<ILogWriter> sWriters = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A writer that also gets each line that is written. */
    public interface ILogWriter {
        void logV(String tag, String msg, Throwable tr);

        void logD(String tag, String msg, Throwable tr);

        void logI(String tag, String msg, Throwable tr);

        void logW(String tag, String msg, Throwable tr);

        void logE(String tag, String msg, Throwable tr);
    }

    public static void registerLogHandler(ILogWriter writer) {
        if (writer != null) sWriters.add(writer);
    }

    private static void write(int level, String tag, String msg, Throwable tr) {
        for (ILogWriter w : sWriters) {
            if (level == Log.VERBOSE) w.logV(tag, msg, tr);
            else if (level == Log.DEBUG) w.logD(tag, msg, tr);
            else if (level == Log.INFO) w.logI(tag, msg, tr);
            else if (level == Log.WARN) w.logW(tag, msg, tr);
            else w.logE(tag, msg, tr);
        }
    }

    public static boolean debug() {
        return sLogLevel <= Log.DEBUG;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void v(String tag, String msg) {
        if (sLogLevel <= Log.VERBOSE) { Log.v(tag, String.valueOf(msg)); write(Log.VERBOSE, tag, msg, null); }
    }

    public static void d(String tag, String msg) {
        if (debug()) { Log.d(tag, String.valueOf(msg)); write(Log.DEBUG, tag, msg, null); }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write(Log.INFO, tag, msg, null);
    }

    public static void i(String msg) {
        Log.i("Logger", String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String msg) {
        Log.e("Logger", String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        write(Log.ERROR, tag, msg, tr);
    }

    public static void throwException(Throwable t) {
        Log.e("Logger", "exception", t);
    }
}
