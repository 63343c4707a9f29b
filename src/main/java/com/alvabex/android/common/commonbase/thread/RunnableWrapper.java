/*
 * Wraps one task; any failure ends in the error log under the RunnableWrapper tag.
 */
package com.alvabex.android.common.commonbase.thread;

import android.util.Log;

/**
 * Runs the wrapped task and logs what it throws, so one failing task does not end its thread.
 */
public class RunnableWrapper implements Runnable {
    private final Runnable mRunnable;

    public RunnableWrapper(Runnable runnable) {
        mRunnable = runnable;
    }

    @Override
    public void run() {
        try {
            mRunnable.run();
        } catch (Throwable t) {
            // Throwable is caught, errors included; the caller never learns that the task failed,
            // and only the log shows it.
            Log.e("RunnableWrapper", "task failed", t);
        }
    }
}
