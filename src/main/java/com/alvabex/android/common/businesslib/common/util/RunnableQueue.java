/*
 * Collects runnables and later posts them all to the main-thread handler in the order they were
 * added, then empties the list. A positive delay schedules a zero-delay dispatch instead, so tasks
 * added or removed before it fires are taken into account. Zero or a negative delay posts at once.
 */
package com.alvabex.android.common.businesslib.common.util;

import com.alvabex.android.common.commonbase.thread.MainThreadHandler;

import java.util.ArrayList;
import java.util.List;

public class RunnableQueue {
    private final List<Runnable> tasks = new ArrayList<>();

    public void addTask(Runnable runnable) {
        if (runnable != null) {
            synchronized (this.tasks) {
                this.tasks.add(runnable);
            }
        }
    }

    public void removeTask(Runnable runnable) {
        if (runnable != null) {
            synchronized (this.tasks) {
                this.tasks.remove(runnable);
            }
        }
    }

    public void dispatchPending(long delayMillis) {
        if (delayMillis > 0) {
            MainThreadHandler.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RunnableQueue.this.dispatchPending(0);
                }
            }, delayMillis);
            return;
        }
        // Posting and clearing happen under one lock, so a task added concurrently is neither lost
        // nor posted twice.
        synchronized (this.tasks) {
            if (!this.tasks.isEmpty()) {
                for (Runnable runnable : this.tasks) {
                    MainThreadHandler.getHandler().post(runnable);
                }
                this.tasks.clear();
            }
        }
    }
}
