/*
 * Runs the source once per subscription and again each time a trigger stream emits; a handler
 * builds that trigger stream from the stream of attempt outcomes. Each attempt reports its end
 * into a serialized behavior subject: its error, or null on completion. The lifted operator turns
 * that null into completion of the outcome stream. The trigger subscription and every attempt are
 * scheduled on one worker per subscriber. Completion or error of the trigger stream ends the
 * child, and unsubscribing the child drops the worker and the running attempt.
 */
package com.alvabex.lightrx.internal.operators;

import com.alvabex.lightrx.Observable;
import com.alvabex.lightrx.Scheduler;
import com.alvabex.lightrx.Schedulers;
import com.alvabex.lightrx.Subscriber;
import com.alvabex.lightrx.functions.Action0;
import com.alvabex.lightrx.functions.Func1;
import com.alvabex.lightrx.internal.util.SubscriptionList;
import com.alvabex.lightrx.subjects.BehaviorSubject;
import com.alvabex.lightrx.subjects.Subject;

// Resubscribes to the source each time the observable returned by the control handler emits
public final class OnSubscribeRedo<T> implements Observable.OnSubscribe<T> {
    final Observable<T> source;
    private final Func1<? super Observable<? extends Throwable>, ? extends Observable<?>> controlHandlerFunction;
    private final Scheduler scheduler;

    /**
     * Attempts run on the computation scheduler. With an identity handler, a source that fails
     * twice and then completes runs three times, and the child then completes.
     */
    public static <T> Observable<T> retry(Observable<T> source, final Func1<? super Observable<? extends Throwable>, ? extends Observable<?>> controlHandlerFunction) {
        return Observable.create(new OnSubscribeRedo<T>(source, controlHandlerFunction,
                Schedulers.computation()));
    }

    private OnSubscribeRedo(Observable<T> source, final Func1<? super Observable<? extends Throwable>, ? extends Observable<?>> controlHandlerFunction, Scheduler scheduler) {
        this.source = source;
        this.controlHandlerFunction = controlHandlerFunction;
        this.scheduler = scheduler;
    }

    @Override
    public void call(final Subscriber<? super T> child) {
        // One worker per subscriber, so the trigger subscription and all attempts queue on it;
        // adding it to the child releases it when the child unsubscribes.
        final Scheduler.Worker worker = scheduler.createWorker();

        child.add(worker);

        // Holds the source subscriber of the running attempt (each one leaves it when it ends), so
        // unsubscribing the child tears down the current attempt too.
        final SubscriptionList sourceSubscriptions = new SubscriptionList();
        child.add(sourceSubscriptions);

        // receives null when the source completes and the error when it fails
        final Subject<Object, Object> terminals = BehaviorSubject.create().toSerialized();
        // subscribes an empty subscriber to the subject up front
        terminals.subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object t) {
            }
        });


        final Action0 subscribeToSource = new Action0() {

            @Override
            public void call() {
                // Checked again here because the action runs later on the worker, possibly after
                // the child unsubscribed.
                if (child.isUnsubscribed()) {
                    return;
                }
                Subscriber<T> s = new Subscriber<T>() {

                    // Makes this attempt act only on its first terminal event and drop any values
                    // after it.
                    boolean done;

                    @Override
                    public void onCompleted() {
                        if (!done) {
                            done = true;
                            // The attempt leaves the list before its outcome is published, so it
                            // is already gone when a restart triggered by that outcome adds the
                            // next attempt.
                            unsubscribe();
                            sourceSubscriptions.remove(this);
                            // The null reaches the outcome stream as completion, so the handler
                            // sees no further errors once any attempt completes.
                            terminals.onNext(null);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (!done) {
                            done = true;
                            unsubscribe();
                            sourceSubscriptions.remove(this);
                            terminals.onNext(t);
                        }
                    }

                    @Override
                    public void onNext(T v) {
                        if (!done) {
                            // Values go straight to the child; an attempt's terminal events reach
                            // it only through the handler's trigger stream.
                            child.onNext(v);
                        }
                    }

                };
                sourceSubscriptions.add(s);

                source.unsafeSubscribe(s);
            }
        };

        Observable<Throwable> restarts = terminals
                .lift(new Observable.Operator<Throwable, Object>() {

                    @Override
                    public Subscriber<? super Object> call(
                            final Subscriber<? super Throwable> subscriber) {
                        return new Subscriber<Object>() {

                            @Override
                            public void onCompleted() {
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // ignore errors in the error stream
                            }

                            @Override
                            public void onNext(Object t) {
                                if (t instanceof Throwable) {
                                    subscriber.onNext((Throwable) t);
                                } else {
                                    // a non-error value marks completion of the source
                                    subscriber.onCompleted();
                                }
                            }

                        };
                    }

                });

         // Called once per subscription, before the trigger stream or any attempt is subscribed.
         final Observable<?> retryTriggers = controlHandlerFunction.call(restarts);

        // Scheduled on the same worker ahead of the first attempt; the behavior subject keeps its
        // latest outcome, so an outcome that arrives earlier still reaches the handler when it
        // subscribes.
        worker.schedule(new Action0() {

            @Override
            public void call() {
                retryTriggers.unsafeSubscribe(new Subscriber<Object>(child) {

                    @Override
                    public void onCompleted() {
                        child.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        child.onError(e);
                    }

                    @Override
                    public void onNext(Object t) {
                        // No new attempt is started once the child has unsubscribed; each trigger
                        // value, whatever it holds, schedules exactly one attempt.
                        if (!child.isUnsubscribed()) {
                            worker.schedule(subscribeToSource);
                        }
                    }

                });
            }

        });

        // First attempt; later ones come only from retryTriggers emissions.
        worker.schedule(subscribeToSource);
    }

}
