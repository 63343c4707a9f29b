/*
 * Writes info-level lines to the platform log.
 */
package com.alvabex.android.common.businesslib.plugin.multidex;

import android.util.Log;

/**
 * Log helper of the plug-in multidex code.
 */
public class MultidexUtils {

    public static void log(String tag, String msg) {
        // String.valueOf logs a null message as the text null.
        Log.i(tag, String.valueOf(msg));
    }
}
