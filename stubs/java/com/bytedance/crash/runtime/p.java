// Stand-in for the crash SDK's worker handler (com.bytedance.crash.runtime.p): runs tasks on its own
// thread, now or after a delay.
package com.bytedance.crash.runtime;

import android.os.Handler;
import android.os.HandlerThread;

public final class p {
    private static p sInstance;
    private final Handler handler;

    private p() {
        HandlerThread thread = new HandlerThread("npth-worker");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized p b() {
        if (sInstance == null) {
            sInstance = new p();
        }
        return sInstance;
    }

    public void a(Runnable runnable) {
        handler.post(runnable);
    }

    public void a(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
