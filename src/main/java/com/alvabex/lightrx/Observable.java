/*
 * Builds lazy streams around an OnSubscribe that runs again for each subscribe. lift wraps the
 * downstream subscriber through an Operator before calling the upstream. subscribe wraps the
 * subscriber in a SafeSubscriber and unsafeSubscribe does not; subscribeOn moves the upstream call
 * onto a scheduler worker. Non-fatal throwables from an OnSubscribe become onError on the
 * subscriber, while fatal ones are rethrown by Exceptions.throwIfFatal.
 */
package com.alvabex.lightrx;

import com.alvabex.lightrx.exceptions.Exceptions;
import com.alvabex.lightrx.functions.Action0;
import com.alvabex.lightrx.internal.util.SafeSubscriber;

/**
 * A stream of values: each subscribe runs its {@link OnSubscribe} for that subscriber.
 */
public class Observable<T> {

    /**
     * Runs when a subscriber subscribes, and emits to it.
     */
    public interface OnSubscribe<T> {
        void call(Subscriber<? super T> subscriber);
    }

    /**
     * Turns the downstream subscriber (of R) into the subscriber given to the upstream (of T).
     */
    public interface Operator<R, T> {
        Subscriber<? super T> call(Subscriber<? super R> child);
    }

    final OnSubscribe<T> onSubscribe;

    protected Observable(OnSubscribe<T> onSubscribe) {
        this.onSubscribe = onSubscribe;
    }

    public static <T> Observable<T> create(OnSubscribe<T> onSubscribe) {
        return new Observable<T>(onSubscribe);
    }

    /**
     * A new Observable whose subscribers reach this one through the operator.
     */
    public final <R> Observable<R> lift(final Operator<? extends R, ? super T> operator) {
        return new Observable<R>(new OnSubscribe<R>() {
            @Override
            public void call(Subscriber<? super R> child) {
                try {
                    // If the operator itself throws, no parent exists and the error goes to the
                    // child. If the upstream call throws, the error goes to the parent.
                    Subscriber<? super T> parent = operator.call(child);
                    try {
                        onSubscribe.call(parent);
                    } catch (Throwable e) {
                        Exceptions.throwIfFatal(e);
                        parent.onError(e);
                    }
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    child.onError(e);
                }
            }
        });
    }

    /**
     * Subscribes with a guard: the subscriber gets at most one terminal event, and is
     * unsubscribed after it.
     */
    public final Subscription subscribe(Subscriber<? super T> subscriber) {
        // A subscriber that is already a SafeSubscriber is not wrapped a second time.
        Subscriber<? super T> s = subscriber instanceof SafeSubscriber
                ? subscriber : new SafeSubscriber<T>(subscriber);
        try {
            onSubscribe.call(s);
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            s.onError(e);
        }
        // The returned Subscription is the wrapper that was actually subscribed, not the argument.
        return s;
    }

    /**
     * Subscribes without the guard of {@link #subscribe}; used by operators that guard
     * themselves.
     */
    public final Subscription unsafeSubscribe(Subscriber<? super T> subscriber) {
        try {
            onSubscribe.call(subscriber);
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            subscriber.onError(e);
        }
        return subscriber;
    }

    /**
     * Subscribes to this Observable on a worker of the scheduler. The worker is released when the
     * subscriber unsubscribes.
     */
    public final Observable<T> subscribeOn(final Scheduler scheduler) {
        return create(new OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                Scheduler.Worker worker = scheduler.createWorker();
                // The worker is added before scheduling, so unsubscribing the subscriber releases
                // it and drops the action if it is still queued.
                subscriber.add(worker);
                worker.schedule(new Action0() {
                    @Override
                    public void call() {
                        // Uses unsafeSubscribe so the subscriber is not wrapped again; when the
                        // caller used subscribe, it already is a SafeSubscriber.
                        unsafeSubscribe(subscriber);
                    }
                });
            }
        });
    }
}
