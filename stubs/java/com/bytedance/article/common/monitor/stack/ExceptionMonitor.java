// Stand-in for the maker's exception monitor (com.bytedance.article.common.monitor.stack.ExceptionMonitor).
// Plain: logs what it is given and reports nothing.
package com.bytedance.article.common.monitor.stack;

import android.util.Log;

public class ExceptionMonitor {
    public static void ensureNotReachHere(Throwable throwable) {
        Log.w("ExceptionMonitor", "ensureNotReachHere", throwable);
    }
}
