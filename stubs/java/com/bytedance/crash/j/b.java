// Stand-in for the crash SDK's init entry (com.bytedance.crash.j.b), called by CrashHelper. Plain: it
// notes that the SDK was started, where it can be read back, logs, and sends nothing.
package com.bytedance.crash.j;

import android.util.Log;

public final class b {
    private static volatile boolean sStarted;

    public static void c() {
        sStarted = true;
        Log.d("Npth", "crash reporting started");
    }

    public static boolean isStarted() {
        return sStarted;
    }
}
