package com.alvabex.lightrx.internal.operators;

import com.alvabex.lightrx.Observable;
import com.alvabex.lightrx.Subscriber;
import com.alvabex.lightrx.exceptions.Exceptions;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Flattens a list of {@link Observable}s into one {@code Observable} sequence, without any transformation.
 *
 * @param <T> the source and result value type
 */
public final class OperatorMerge<T> implements Observable.Operator<T, Observable<? extends T>> {
    /**
     * A new instance each time, so MergeSubscriber state is never shared between subscriptions.
     */
    public static <T> OperatorMerge<T> instance() {
        return new OperatorMerge<T>();
    }
    @Override
    public Subscriber<Observable<? extends T>> call(Subscriber<? super T> child) {
        MergeSubscriber<T> parent = new MergeSubscriber<T>(child);
        // Unsubscribing downstream also unsubscribes the outer subscriber.
        child.add(parent);
        return parent;
    }
    static final class MergeSubscriber<T> extends Subscriber<Observable<? extends T>> {
        /**
         * Number of inner observables subscribed but not yet terminated.
         */
        private final AtomicInteger runningSubscriberCount = new AtomicInteger();
        /**
         * Volatile because inner sources may read it from other threads.
         */
        private volatile boolean isDone = false;
        /**
         * Set by the one terminal event the child gets; inners keep running after a plain outer
         * completion.
         */
        private final AtomicBoolean isTerminated = new AtomicBoolean();
        final Subscriber<? super T> child;
        MergeSubscriber(Subscriber<? super T> child) {
            this.child = child;
        }
        @Override
        public void onCompleted() {
            isDone = true;
            completedIfNeeded();
        }
        @Override
        public void onError(Throwable e) {
            // Immediately emit this error, we don't wait for active subscribers to complete.
            isDone = true;
            if (isTerminated.compareAndSet(false, true)) {
                child.onError(e);
            }
        }
        @Override
        public void onNext(Observable<? extends T> t) {
            Subscriber<T> s = new Subscriber<T>() {
                @Override
                public void onCompleted() {
                    nextSubscriberComplete(this);
                }
                @Override
                public void onError(Throwable e) {
                    nextSubscriberError(this, e);
                }
                @Override
                public void onNext(T t) {
                    nextSubscriberSubmitValue(this, t);
                }
            };
            // Counted before subscribing, so an inner that completes synchronously cannot drop the
            // count to zero before it was raised.
            nextSubscriberStart(s);
            // A value thrown by child.onNext is caught in nextSubscriberSubmitValue and routed
            // into this inner subscriber's onError, which then errors the whole merge.
            t.unsafeSubscribe(s);
        }
        private void nextSubscriberStart(Subscriber inner) {
            runningSubscriberCount.incrementAndGet();
            // Unsubscribing the merge (downstream left, or an inner failed) also ends the inners.
            add(inner);
        }
        void nextSubscriberError(Subscriber s, Throwable e) {
            runningSubscriberCount.decrementAndGet();
            // We will immediately emit this error, we don't wait for active subscribers to complete.
            unsubscribe();
            onError(e);
        }
        void nextSubscriberComplete(Subscriber s) {
            runningSubscriberCount.decrementAndGet();
            remove(s);
            completedIfNeeded();
        }
        /**
         * Completion needs both conditions: with the outer done and two inners running, the child
         * completes only when the second inner finishes.
         */
        private void completedIfNeeded() {
            // only the last of the nested subscribers should trigger the termination check; the
            // flag lets only one of concurrent last completions through
            if (isDone && runningSubscriberCount.get() == 0 && isTerminated.compareAndSet(false, true)) {
                child.onCompleted();
            }
        }
        @SuppressWarnings("unchecked")
        void nextSubscriberSubmitValue(Subscriber nextSubscriber, T t) {
            // Once the merge has ended, late values are dropped and their inner source is
            // unsubscribed.
            if (isTerminated.get()) {
                nextSubscriber.unsubscribe();
                return;
            }
            try {
                child.onNext(t);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                nextSubscriber.unsubscribe();
                nextSubscriber.onError(e);
            }
        }
    }
}
