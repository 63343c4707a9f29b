/*
 * Collects subscriptions so a single unsubscribe releases them all; the list is created lazily and
 * dropped on unsubscribe. add checks the volatile flag, then checks it again under the lock. So an
 * add racing with unsubscribe either lands in the list or is unsubscribed by the adder itself.
 */
package com.alvabex.lightrx.internal.util;

import com.alvabex.lightrx.Subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscriptions unsubscribed together. One added after unsubscribe is unsubscribed at once.
 */
public final class SubscriptionList implements Subscription {

    private List<Subscription> subscriptions;
    private volatile boolean unsubscribed;

    public SubscriptionList() {
    }

    public void add(Subscription s) {
        // Null or already-ended subscriptions are ignored rather than stored.
        if (s == null || s.isUnsubscribed()) {
            return;
        }
        if (!unsubscribed) {
            synchronized (this) {
                if (!unsubscribed) {
                    if (subscriptions == null) {
                        subscriptions = new ArrayList<>(4);
                    }
                    subscriptions.add(s);
                    return;
                }
            }
        }
        // Reached only when this list has already been unsubscribed.
        s.unsubscribe();
    }

    /**
     * Drops a subscription that has ended on its own, without unsubscribing it.
     */
    public synchronized void remove(Subscription s) {
        if (subscriptions != null) {
            subscriptions.remove(s);
        }
    }

    @Override
    public void unsubscribe() {
        List<Subscription> list;
        synchronized (this) {
            // The flag is set first, so a subscription that unsubscribes this list again returns
            // here.
            if (unsubscribed) {
                return;
            }
            unsubscribed = true;
            list = subscriptions;
            subscriptions = null;
        }
        // Children are unsubscribed outside the lock, after the list was detached, so add and
        // remove on other threads are not held up by them.
        if (list != null) {
            for (Subscription s : list) {
                s.unsubscribe();
            }
        }
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }
}
