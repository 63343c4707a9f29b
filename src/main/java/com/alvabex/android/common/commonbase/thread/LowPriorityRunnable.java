/*
 * Wraps one task; the priority change applies to whichever thread calls run().
 */
package com.alvabex.android.common.commonbase.thread;

import android.os.Process;

/**
 * Runs the wrapped task at background thread priority, then gives the thread its priority back.
 */
public class LowPriorityRunnable implements Runnable {

    private final Runnable task;

    public LowPriorityRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        int tid = Process.myTid();
        // Read before lowering, so the finally block can restore it.
        int oldPriority = Process.getThreadPriority(tid);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            task.run();
        } finally {
            // Runs even when the task throws, so a pooled thread is not left at background
            // priority.
            Process.setThreadPriority(oldPriority);
        }
    }
}
