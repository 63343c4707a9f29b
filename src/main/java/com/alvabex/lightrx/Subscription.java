/*
 * Implemented by Subscriber, Worker and scheduled actions: unsubscribe cancels, and isUnsubscribed
 * reports whether it has.
 */
package com.alvabex.lightrx;

/**
 * A handle that stops a running subscription, or a scheduled task, when unsubscribed.
 */
public interface Subscription {

    void unsubscribe();

    boolean isUnsubscribed();
}
