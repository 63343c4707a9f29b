/*
 * Keeps the latest value and fans each event out to the current subscribers. The OnSubscribe
 * handed to Observable only registers the subscriber with State, and the Observer calls delegate
 * to State. So every shared field (subscriber list, latest value, terminal state) lives in one
 * object guarded by its monitor. After termination no further values are stored, and late
 * subscribers are given the stored terminal event instead.
 */
package com.alvabex.lightrx.subjects;

import com.alvabex.lightrx.Subscriber;
import com.alvabex.lightrx.Subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * A subject that gives each new subscriber the latest value (if any), then the values that follow.
 * A subscriber that comes after the end gets only the terminal event. Null is a value like any
 * other.
 */
public final class BehaviorSubject<T> extends Subject<T, T> {

    private final State<T> state;

    /**
     * A subject with no value yet: subscribers get nothing until the first onNext.
     */
    public static <T> BehaviorSubject<T> create() {
        return new BehaviorSubject<T>(new State<T>());
    }

    private BehaviorSubject(final State<T> state) {
        super(new OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                state.add(subscriber);
            }
        });
        this.state = state;
    }

    @Override
    public void onCompleted() {
        state.terminate(null);
    }

    @Override
    public void onError(Throwable e) {
        state.terminate(e);
    }

    @Override
    public void onNext(T t) {
        state.next(t);
    }

    /**
     * Emission and subscription hold the same lock, so a new subscriber never sees the latest
     * value out of order with the following ones.
     */
    static final class State<T> {
        private final List<Subscriber<? super T>> subscribers = new ArrayList<>();
        private boolean hasValue;
        private T latest;
        private boolean terminated;
        private Throwable error;

        synchronized void add(final Subscriber<? super T> s) {
            if (terminated) {
                if (error != null) {
                    // Late subscribers get the stored terminal event at once and are never
                    // registered; a null error means completion.
                    s.onError(error);
                } else {
                    s.onCompleted();
                }
                return;
            }
            subscribers.add(s);
            // This hook removes the subscriber from the list when it unsubscribes, so it stops
            // receiving values.
            s.add(new Subscription() {
                private volatile boolean unsubscribed;

                @Override
                public void unsubscribe() {
                    unsubscribed = true;
                    remove(s);
                }

                @Override
                public boolean isUnsubscribed() {
                    return unsubscribed;
                }
            });
            // Skips the replay for a subscriber that is already unsubscribed. hasValue decides
            // rather than latest != null, so a stored null is replayed too.
            if (hasValue && !s.isUnsubscribed()) {
                s.onNext(latest);
            }
        }

        synchronized void remove(Subscriber<? super T> s) {
            subscribers.remove(s);
        }

        synchronized void next(T t) {
            if (terminated) {
                return;
            }
            hasValue = true;
            latest = t;
            // Iterates a copy, so a subscriber that unsubscribes during onNext can remove itself
            // from the list without a ConcurrentModificationException.
            for (Subscriber<? super T> s : new ArrayList<>(subscribers)) {
                s.onNext(t);
            }
        }

        synchronized void terminate(Throwable e) {
            if (terminated) {
                return;
            }
            terminated = true;
            error = e;
            for (Subscriber<? super T> s : new ArrayList<>(subscribers)) {
                if (e != null) {
                    s.onError(e);
                } else {
                    s.onCompleted();
                }
            }
            // Cleared after delivery so no later event or value reaches the old subscribers.
            subscribers.clear();
        }
    }
}
