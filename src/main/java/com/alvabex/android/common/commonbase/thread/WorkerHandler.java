/*
 * Starts its thread on the first get() and never quits it.
 */
package com.alvabex.android.common.commonbase.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The shared background handler, on its own thread.
 */
public class WorkerHandler {

    private static Handler sHandler;

    /**
     * The whole method is synchronized, so only one thread is ever created and the field needs no
     * volatile.
     */
    public static synchronized Handler get() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("worker-handler");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }
}
