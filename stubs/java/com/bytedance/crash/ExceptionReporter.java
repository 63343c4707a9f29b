// Stand-in for the crash SDK's ExceptionReporter (com.bytedance.crash): it uploads caught exceptions
// to the maker's servers. Here it only logs them.
package com.bytedance.crash;

import android.util.Log;

public class ExceptionReporter {
    public static void report(Throwable t, String message) {
        Log.w("ExceptionReporter", message, t);
    }
}
