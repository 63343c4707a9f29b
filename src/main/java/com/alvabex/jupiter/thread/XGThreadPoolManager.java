/*
 * Provides shared thread pools and factory methods that hand those pools out in place of new
 * executors. Three static pools are built at class load: a cached pool on a SynchronousQueue, a
 * normal pool whose rejected tasks spill into the queued pool, and a queued pool on an unbounded
 * queue. newThreadPoolExecutor, newCachedThreadPool and newFixedThreadPool return one of these
 * shared pools when the arguments fit one, and build a private executor otherwise. The shared
 * pools are StableThreadPoolExecutors, so callers cannot resize, reconfigure or stop them.
 */
package com.alvabex.jupiter.thread;

import com.bytedance.article.common.monitor.stack.ExceptionMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class XGThreadPoolManager {
    private static final String TAG = "XGThreadPoolManager";
    private static final boolean checkError = false;
    /**
     * Starts with no core threads, creates a thread per task when none is idle, and lets idle
     * threads exit after 60 seconds.
     */
    public static final ThreadPoolExecutor defaultCachedThreadPool = new StableThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue(), createFactory("XGThreadPoolManager-CachedThreadPool"));
    /**
     * AbortPolicy, applied only to private executors built without a handler; it throws
     * RejectedExecutionException on rejection.
     */
    private static final RejectedExecutionHandler defaultHandler = new ThreadPoolExecutor.AbortPolicy();
    public static final ThreadPoolExecutor defaultNormalThreadPool;
    public static final ThreadPoolExecutor defaultQueuedThreadPool;
    /**
     * One counter is shared by every factory from createFactory, so thread numbers are unique
     * across all pools rather than per prefix.
     */
    static final AtomicLong threadNums = new AtomicLong();

    // Shared pool that ignores attempts to reconfigure or shut it down
    private static final class StableThreadPoolExecutor extends ThreadPoolExecutor {
        @Override
        public boolean awaitTermination(long timeout, TimeUnit timeUnit) {
            // Returns false at once without waiting, because shutdown here never starts
            // termination.
            return false;
        }

        @Override
        public void setCorePoolSize(int corePoolSize) {
        }

        @Override
        public void setKeepAliveTime(long time, TimeUnit timeUnit) {
        }

        @Override
        public void setMaximumPoolSize(int maximumPoolSize) {
        }

        @Override
        public void setRejectedExecutionHandler(RejectedExecutionHandler rejectedExecutionHandler) {
        }

        @Override
        public void setThreadFactory(ThreadFactory threadFactory) {
        }

        @Override
        public void shutdown() {
        }

        public StableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit, BlockingQueue<Runnable> blockingQueue, ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, blockingQueue, threadFactory);
        }

        public StableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit, BlockingQueue<Runnable> blockingQueue, ThreadFactory threadFactory, RejectedExecutionHandler rejectedExecutionHandler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, blockingQueue, threadFactory, rejectedExecutionHandler);
        }

        @Override
        public List<Runnable> shutdownNow() {
            return new ArrayList<>();
        }

        @Override
        public void allowCoreThreadTimeOut(boolean value) {
            // Core-thread timeout is switched on whatever value is passed.
            super.allowCoreThreadTimeOut(true);
        }
    }

    private XGThreadPoolManager() {
    }

    public static ThreadFactory createFactory(final String namePrefix) {
        // Names threads prefix-N, with N taken from the shared counter. For example, if the third
        // thread created by any factory belongs to the normal pool, it is named
        // XGThreadPoolManager-NormalThreadPool-3.
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(namePrefix);
                stringBuilder.append("-");
                stringBuilder.append(XGThreadPoolManager.threadNums.incrementAndGet());
                String threadName = stringBuilder.toString();
                return new Thread(runnable, threadName);
            }
        };
    }

    private static int getDefaultCoreSize() {
        try {
            // Twice the processor count, but never below 4: 8 processors give 16, and 1 processor
            // gives 4.
            return Math.max(Runtime.getRuntime().availableProcessors() * 2, 4);
        } catch (Throwable ignored) {
            return 4;
        }
    }

    static {
        // Tasks first go to up to 8 core threads, then to 4 queue slots, then to extra threads up
        // to 32. Once all 32 are busy and the queue is full, the handler below runs.
        defaultNormalThreadPool = new StableThreadPoolExecutor(8, 32, 60, TimeUnit.SECONDS, new ArrayBlockingQueue(4), createFactory("XGThreadPoolManager-NormalThreadPool"), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
                // Tasks rejected by the normal pool fall back to the queued pool
                XGThreadPoolManager.defaultQueuedThreadPool.execute(runnable);
            }
        });
        // With timeout on, even the 8 core threads exit after 60 idle seconds.
        defaultNormalThreadPool.allowCoreThreadTimeOut(true);
        int defaultCoreSize = getDefaultCoreSize();
        // Core equals max, so the pool never grows past defaultCoreSize and extra tasks wait in
        // the unbounded queue. Core timeout still lets idle threads exit.
        defaultQueuedThreadPool = new StableThreadPoolExecutor(defaultCoreSize, defaultCoreSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), createFactory("XGThreadPoolManager-QueuedThreadPool"));
        defaultQueuedThreadPool.allowCoreThreadTimeOut(true);
    }

    public static void executeNormalTask(Runnable runnable) {
        defaultNormalThreadPool.execute(runnable);
    }

    public static void executeCachedTask(Runnable runnable) {
        defaultCachedThreadPool.execute(runnable);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit, BlockingQueue<Runnable> blockingQueue) {
        return newThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, blockingQueue, null, null);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit, BlockingQueue<Runnable> blockingQueue, ThreadFactory threadFactory) {
        return newThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, blockingQueue, threadFactory, null);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit, BlockingQueue<Runnable> blockingQueue, RejectedExecutionHandler rejectedExecutionHandler) {
        return newThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, blockingQueue, null, rejectedExecutionHandler);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit, BlockingQueue<Runnable> blockingQueue, ThreadFactory threadFactory, RejectedExecutionHandler rejectedExecutionHandler) {
        // More than one thread with a linked or array queue maps to the normal pool, and the given
        // sizes, keep-alive, factory and handler are dropped. For example, (2, 10, ..., new
        // LinkedBlockingQueue()) returns defaultNormalThreadPool.
        if (maximumPoolSize > 1 && ((blockingQueue instanceof LinkedBlockingQueue) || (blockingQueue instanceof LinkedBlockingDeque) || (blockingQueue instanceof ArrayBlockingQueue))) {
            return defaultNormalThreadPool;
        }
        // A SynchronousQueue with more than one thread maps to the shared cached pool.
        if (maximumPoolSize > 1 && (blockingQueue instanceof SynchronousQueue)) {
            return defaultCachedThreadPool;
        }
        // Reached when maximumPoolSize is 1 or below, or for other queue types. Null arguments
        // become the platform default factory and the AbortPolicy handler.
        threadFactory = threadFactory == null ? Executors.defaultThreadFactory() : threadFactory;
        rejectedExecutionHandler = rejectedExecutionHandler == null ? defaultHandler : rejectedExecutionHandler;
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, blockingQueue, threadFactory, rejectedExecutionHandler);
    }

    public static ExecutorService newCachedThreadPool() {
        return defaultCachedThreadPool;
    }

    public static ExecutorService newCachedThreadPool(ThreadFactory threadFactory) {
        return defaultCachedThreadPool;
    }

    public static ExecutorService newFixedThreadPool(int nThreads) {
        // A one-thread request gets its own executor, which runs tasks one at a time in submission
        // order. Any other count, including 0, returns the shared normal pool.
        if (nThreads == 1) {
            return new ThreadPoolExecutor(nThreads, nThreads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        }
        return defaultNormalThreadPool;
    }

    public static ExecutorService newFixedThreadPool(int nThreads, ThreadFactory threadFactory) {
        // Same split as the overload above, with the given factory used only for the single-thread
        // executor.
        if (nThreads == 1) {
            return new ThreadPoolExecutor(nThreads, nThreads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), threadFactory);
        }
        return defaultNormalThreadPool;
    }

    static void report(Throwable th) {
        try {
            // Anything thrown by ExceptionMonitor itself is swallowed, so reporting never
            // propagates an error to the caller.
            ExceptionMonitor.ensureNotReachHere(th);
        } catch (Throwable ignored) {
        }
    }
}
