/*
 * Holds one shared computation scheduler backed by a fixed pool of daemon threads. Each worker
 * keeps its own queue and a work-in-progress counter, so at most one drain task per worker is on
 * the pool at a time. Its actions therefore run in order even though the workers share the pool's
 * threads.
 */
package com.alvabex.lightrx;

import com.alvabex.lightrx.functions.Action0;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared schedulers.
 */
public final class Schedulers {

    /**
     * The pool size is the processor count but at least 1, so 4 cores give 4 threads. Daemon
     * threads do not keep the JVM alive.
     */
    private static final Scheduler COMPUTATION = new ExecutorScheduler(
            Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors()),
                    new ThreadFactory() {
                        private final AtomicInteger count = new AtomicInteger();

                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "LightRxComputation-" + count.incrementAndGet());
                            t.setDaemon(true);
                            return t;
                        }
                    }));

    private Schedulers() {
    }

    /**
     * A pool sized to the CPU count, for short work.
     */
    public static Scheduler computation() {
        return COMPUTATION;
    }

    /**
     * Each worker is a FIFO queue drained on the executor by one task at a time.
     */
    static final class ExecutorScheduler extends Scheduler {
        final Executor executor;

        ExecutorScheduler(ExecutorService executor) {
            this.executor = executor;
        }

        @Override
        public Worker createWorker() {
            return new ExecutorWorker(executor);
        }
    }

    static final class ExecutorWorker extends Scheduler.Worker implements Runnable {
        private final Executor executor;
        private final Queue<ScheduledAction> queue = new ConcurrentLinkedQueue<>();
        private final AtomicInteger wip = new AtomicInteger();
        private volatile boolean unsubscribed;

        ExecutorWorker(Executor executor) {
            this.executor = executor;
        }

        @Override
        public Subscription schedule(Action0 action) {
            ScheduledAction sa = new ScheduledAction(action);
            // After unsubscribe, the action comes back already cancelled and is never queued.
            if (unsubscribed) {
                sa.unsubscribe();
                return sa;
            }
            queue.offer(sa);
            // Only the increment from 0 submits a drain. Later calls just raise the count, and the
            // running drain picks their actions up.
            if (wip.getAndIncrement() == 0) {
                executor.execute(this);
            }
            return sa;
        }

        @Override
        public void run() {
            // Each pass polls one item and decrements the count; the loop ends when the count is
            // back to 0. For example, three schedules give a count of 3 and three passes.
            do {
                ScheduledAction sa = queue.poll();
                // Skips actions cancelled one by one or cancelled with the whole worker. A null
                // poll, as after clear, still uses up a pass.
                if (sa != null && !unsubscribed && !sa.isUnsubscribed()) {
                    try {
                        sa.action.call();
                    } catch (Throwable e) {
                        Thread t = Thread.currentThread();
                        // An action's exception goes to the thread's uncaught handler instead of
                        // leaving the drain loop.
                        t.getUncaughtExceptionHandler().uncaughtException(t, e);
                    }
                }
            } while (wip.decrementAndGet() != 0);
        }

        @Override
        public void unsubscribe() {
            unsubscribed = true;
            // Drops the queued actions; an action that is already running finishes.
            queue.clear();
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed;
        }
    }

    static final class ScheduledAction implements Subscription {
        final Action0 action;
        private volatile boolean unsubscribed;

        ScheduledAction(Action0 action) {
            this.action = action;
        }

        @Override
        public void unsubscribe() {
            unsubscribed = true;
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed;
        }
    }
}
