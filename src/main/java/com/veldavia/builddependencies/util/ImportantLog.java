/*
 * Writes debug text at INFO and errors at ERROR through Log.println; String.valueOf turns a null
 * message into the text null.
 */
package com.veldavia.builddependencies.util;

import android.util.Log;

/**
 * Log lines that are always written, whatever the log level.
 */
public final class ImportantLog {

    public static void d(String tag, String msg) {
        Log.println(Log.INFO, tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.println(Log.ERROR, tag, String.valueOf(msg));
    }

    /**
     * No instances; only the static methods are used.
     */
    private ImportantLog() {
    }
}
