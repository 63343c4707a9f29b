/*
 * Creates its thread lazily on the first get() and keeps it for the life of the process, since
 * nothing quits it.
 */
package com.alvabex.android.common.commonbase.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The handler of one background thread for tasks that are posted with a delay.
 */
public class DelayedTaskHandler {
    private static volatile Handler sHandler;

    public static Handler get() {
        // Double-checked locking: the volatile field makes the fully built handler visible to
        // threads that skip the lock.
        if (sHandler == null) {
            synchronized (DelayedTaskHandler.class) {
                if (sHandler == null) {
                    HandlerThread thread = new HandlerThread("delayed-task");
                    thread.start();
                    sHandler = new Handler(thread.getLooper());
                }
            }
        }
        return sHandler;
    }
}
