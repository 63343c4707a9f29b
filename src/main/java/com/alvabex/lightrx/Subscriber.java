/*
 * Each Subscriber owns a SubscriptionList, or shares its parent's through the second constructor,
 * so a chain of subscribers unsubscribes as one. add, remove and unsubscribe delegate to that
 * list.
 */
package com.alvabex.lightrx;

import com.alvabex.lightrx.internal.util.SubscriptionList;

/**
 * An {@link Observer} that is also a {@link Subscription}: the resources it holds are added to it
 * and released when it unsubscribes.
 */
public abstract class Subscriber<T> implements Observer<T>, Subscription {

    private final SubscriptionList subscriptions;

    protected Subscriber() {
        this.subscriptions = new SubscriptionList();
    }

    /**
     * Shares the parent's subscription list, so unsubscribing either one unsubscribes both.
     */
    protected Subscriber(Subscriber<?> parent) {
        // Resources added through either subscriber go into the same list, so a worker added to
        // one of them is released when the other unsubscribes.
        this.subscriptions = parent.subscriptions;
    }

    /**
     * Adds a resource released on unsubscribe. Added after unsubscribe, it is released at once.
     */
    public final void add(Subscription s) {
        subscriptions.add(s);
    }

    /**
     * Drops a resource that has ended on its own, without releasing it.
     */
    public final void remove(Subscription s) {
        subscriptions.remove(s);
    }

    @Override
    public final void unsubscribe() {
        subscriptions.unsubscribe();
    }

    @Override
    public final boolean isUnsubscribed() {
        return subscriptions.isUnsubscribed();
    }
}
