/*
 * Guards a downstream subscriber so that it sees at most one terminal event and no values after
 * it. One done flag is shared by all three callbacks. If the downstream onNext throws something
 * that is not fatal, it becomes onError, which sets done and unsubscribes.
 */
package com.alvabex.lightrx.internal.util;

import com.alvabex.lightrx.Subscriber;
import com.alvabex.lightrx.exceptions.Exceptions;

/**
 * Wraps the subscriber given to Observable.subscribe: nothing passes after the first terminal
 * event, which also unsubscribes it.
 */
public final class SafeSubscriber<T> extends Subscriber<T> {

    private final Subscriber<? super T> actual;
    private boolean done;

    public SafeSubscriber(Subscriber<? super T> actual) {
        super(actual);
        this.actual = actual;
    }

    @Override
    public void onCompleted() {
        if (!done) {
            done = true;
            try {
                actual.onCompleted();
            } finally {
                // In finally, so the subscription is released even when the downstream terminal
                // handler throws.
                unsubscribe();
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        if (!done) {
            done = true;
            try {
                actual.onError(e);
            } finally {
                unsubscribe();
            }
        }
    }

    @Override
    public void onNext(T t) {
        if (!done) {
            try {
                actual.onNext(t);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                onError(e);
            }
        }
    }
}
