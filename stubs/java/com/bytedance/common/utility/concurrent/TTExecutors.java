// Stand-in for the maker's utility library executors (com.bytedance.common.utility.concurrent.TTExecutors):
// one shared pool for normal background work.
package com.bytedance.common.utility.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TTExecutors {
    private static final ExecutorService sNormal = Executors.newFixedThreadPool(2);

    public static ExecutorService getNormalExecutor() {
        return sNormal;
    }
}
