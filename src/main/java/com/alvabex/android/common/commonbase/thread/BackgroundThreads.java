/*
 * Both getters go through WorkerHandler.get(), so the first call of either one starts its thread.
 */
package com.alvabex.android.common.commonbase.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The shared background thread and its handler: the one WorkerHandler runs.
 */
public class BackgroundThreads {

    public static HandlerThread getHandlerThread() {
        // The cast holds because that looper belongs to a HandlerThread.
        return (HandlerThread) WorkerHandler.get().getLooper().getThread();
    }

    public static Handler getBackgroundHandler() {
        return WorkerHandler.get();
    }
}
