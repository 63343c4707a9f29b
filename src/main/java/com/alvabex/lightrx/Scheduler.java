/*
 * Work is scheduled through a Worker obtained from createWorker, never on the Scheduler itself.
 * Each schedule call returns a Subscription for that one action.
 */
package com.alvabex.lightrx;

import com.alvabex.lightrx.functions.Action0;

/**
 * Hands out workers that run actions.
 */
public abstract class Scheduler {

    public abstract Worker createWorker();

    /**
     * Runs its actions one at a time, in the order scheduled. After unsubscribe, actions still
     * queued are dropped.
     */
    public abstract static class Worker implements Subscription {

        public abstract Subscription schedule(Action0 action);
    }
}
