// Stand-in for the maker's utility library thread helper (com.bytedance.common.utility.concurrent.ThreadPlus):
// a named thread, and a shared pool for submitRunnable.
package com.bytedance.common.utility.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPlus extends Thread {
    private static final ExecutorService sPool = Executors.newCachedThreadPool();

    public ThreadPlus(String name) {
        super(name);
    }

    public static void submitRunnable(Runnable runnable) {
        sPool.execute(runnable);
    }
}
