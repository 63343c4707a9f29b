/*
 * Exercises the lightrx stream library by building small sources with Observable.create and
 * checking what reaches a Recorder subscriber. Each test wires a source to a Recorder, sometimes
 * through subscribeOn, OnSubscribeRedo.retry or the OperatorMerge lift, and then asserts on the
 * recorded values, errors and completion count. Tests that hop to a computation worker block on
 * the Recorder's latch before asserting. The others run entirely on the test thread, so they
 * assert as soon as subscribing returns. The helpers flaky, async and failing build the sources
 * that several tests share.
 */
package com.alvabex.lightrx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvabex.lightrx.functions.Func1;
import com.alvabex.lightrx.internal.operators.OnSubscribeRedo;
import com.alvabex.lightrx.internal.operators.OperatorMerge;
import com.alvabex.lightrx.subjects.BehaviorSubject;

import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class LightRxStreamsTest {

    /** Records what a stream delivers; the latch opens on the first terminal event. */
    static class Recorder<T> extends Subscriber<T> {
        /**
         * Copy-on-write lists, because a computation worker may add to them while the test thread
         * reads them.
         */
        final List<T> values = new CopyOnWriteArrayList<>();
        final List<Throwable> errors = new CopyOnWriteArrayList<>();
        final AtomicInteger completions = new AtomicInteger();
        /**
         * A count of one opens on whichever terminal event comes first; any later countDown leaves
         * it open and changes nothing.
         */
        final CountDownLatch done = new CountDownLatch(1);

        @Override public void onNext(T t) { values.add(t); }
        @Override public void onError(Throwable e) { errors.add(e); done.countDown(); }
        @Override public void onCompleted() { completions.incrementAndGet(); done.countDown(); }

        /**
         * Fails the test with a message instead of hanging when no terminal event arrives within
         * five seconds.
         */
        void await() throws InterruptedException {
            assertTrue("stream did not end", done.await(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void createAndSubscribeDeliversOnceAndEndsTheSubscription() {
        Recorder<Integer> r = new Recorder<>();
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override public void call(Subscriber<? super Integer> s) {
                s.onNext(1);
                s.onCompleted();
                // after the end nothing more may pass
                s.onNext(2);
                s.onCompleted();
            }
        }).subscribe(r);
        // Only the 1 is recorded and completion counts once, so the calls made after the first
        // onCompleted were dropped.
        assertEquals(Collections.singletonList(1), r.values);
        assertEquals(1, r.completions.get());
        // The terminal event also unsubscribes the Recorder itself.
        assertTrue(r.isUnsubscribed());
    }

    @Test
    public void subscribeOnRunsTheSubscriptionOnAComputationWorker() throws Exception {
        final List<String> threads = new CopyOnWriteArrayList<>();
        Recorder<String> r = new Recorder<>();
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override public void call(Subscriber<? super String> s) {
                threads.add(Thread.currentThread().getName());
                s.onNext("x");
                s.onCompleted();
            }
        }).subscribeOn(Schedulers.computation()).subscribe(r);
        r.await();
        assertEquals(Collections.singletonList("x"), r.values);
        // The thread-name prefix is what identifies a computation worker here, and the actual name
        // becomes the failure message.
        assertTrue(threads.get(0), threads.get(0).startsWith("LightRxComputation"));
    }

    /** Fails the first {@code failures} subscriptions, then emits "ok" and completes. */
    private static Observable<String> flaky(final AtomicInteger attempts, final int failures) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override public void call(Subscriber<? super String> s) {
                // attempts is shared across resubscriptions, so with failures = 2 the counts 1 and
                // 2 fail and count 3 succeeds.
                if (attempts.incrementAndGet() <= failures) {
                    // The attempt number in the message is what the give-up test checks.
                    s.onError(new IllegalStateException("attempt " + attempts.get()));
                } else {
                    s.onNext("ok");
                    s.onCompleted();
                }
            }
        });
    }

    @Test
    public void retryResubscribesOnEachHandlerSignalUntilTheSourceCompletes() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        Recorder<String> r = new Recorder<>();
        // Returning the error stream unchanged makes every error a resubscribe signal: attempts 1
        // and 2 fail, attempt 3 emits ok, and the retry completes.
        OnSubscribeRedo.retry(flaky(attempts, 2), new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override public Observable<?> call(Observable<? extends Throwable> errors) {
                return errors;
            }
        }).subscribe(r);
        r.await();
        assertEquals(3, attempts.get());
        assertEquals(Collections.singletonList("ok"), r.values);
        assertEquals(1, r.completions.get());
        assertTrue(r.errors.isEmpty());
    }

    @Test
    public void retryEndsWithTheHandlersErrorWhenItGivesUp() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        Recorder<String> r = new Recorder<>();
        OnSubscribeRedo.retry(flaky(attempts, 100), new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override public Observable<?> call(Observable<? extends Throwable> errors) {
                // one retry, then the second failure ends the stream
                return errors.lift(new Observable.Operator<Throwable, Throwable>() {
                    @Override public Subscriber<? super Throwable> call(final Subscriber<? super Throwable> child) {
                        return new Subscriber<Throwable>(child) {
                            // seen counts errors reaching this handler subscription; the first is
                            // passed on as a retry signal, and the second becomes onError, which
                            // ends the retry.
                            int seen;
                            @Override public void onNext(Throwable t) {
                                if (++seen < 2) child.onNext(t); else child.onError(t);
                            }
                            // The error stream's own terminal events pass through unchanged.
                            @Override public void onError(Throwable e) { child.onError(e); }
                            @Override public void onCompleted() { child.onCompleted(); }
                        };
                    }
                });
            }
        }).subscribe(r);
        r.await();
        // Attempt 1 is retried, and attempt 2's error ends the handler; that same Throwable
        // reaches the Recorder, hence the message "attempt 2".
        assertEquals(2, attempts.get());
        assertEquals("attempt 2", r.errors.get(0).getMessage());
        assertTrue(r.values.isEmpty());
    }

    @Test
    public void retryLetsGoOfEachFinishedAttempt() throws Exception {
        // Weak references show whether each failed attempt's subscriber can still be reached once
        // the retry has moved past it.
        final List<WeakReference<Object>> finished = new CopyOnWriteArrayList<>();
        final CountDownLatch lastRunning = new CountDownLatch(1);
        Recorder<String> r = new Recorder<>();
        OnSubscribeRedo.retry(Observable.create(new Observable.OnSubscribe<String>() {
            @Override public void call(Subscriber<? super String> s) {
                // The first three subscriptions fail and are recorded; the fourth never
                // terminates, so it is the only attempt still live.
                if (finished.size() < 3) {
                    finished.add(new WeakReference<Object>(s));
                    s.onError(new IllegalStateException());
                } else {
                    // the last attempt stays running
                    lastRunning.countDown();
                }
            }
        }), new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override public Observable<?> call(Observable<? extends Throwable> errors) {
                return errors;
            }
        }).subscribe(r);
        assertTrue(lastRunning.await(5, TimeUnit.SECONDS));
        int kept = finished.size();
        // System.gc is only a request, so the loop retries up to 50 times with short sleeps and
        // recounts the live references until none remain.
        for (int i = 0; i < 50 && kept > 0; i++) {
            System.gc();
            Thread.sleep(20);
            kept = 0;
            for (WeakReference<Object> ref : finished) {
                kept += ref.get() == null ? 0 : 1;
            }
        }
        assertEquals(0, kept);
        // The running fourth attempt has emitted nothing and the Recorder is still subscribed;
        // unsubscribing afterwards ends a stream that would otherwise stay open.
        assertTrue(r.values.isEmpty() && !r.isUnsubscribed());
        r.unsubscribe();
    }

    /**
     * Emits the given values in order and then completes, with the subscription moved to a
     * computation worker so the values arrive after the caller's subscribe returns.
     */
    private static Observable<Integer> async(Integer... values) {
        final List<Integer> list = Arrays.asList(values);
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override public void call(Subscriber<? super Integer> s) {
                for (Integer v : list) {
                    s.onNext(v);
                }
                s.onCompleted();
            }
        }).subscribeOn(Schedulers.computation());
    }

    @Test
    public void mergeKeepsInnerValuesAfterTheOuterCompletes() throws Exception {
        Recorder<Integer> r = new Recorder<>();
        Observable.create(new Observable.OnSubscribe<Observable<Integer>>() {
            @Override public void call(Subscriber<? super Observable<Integer>> s) {
                s.onNext(async(1, 2));
                s.onNext(async(3));
                // the outer ends before the inners have run
                s.onCompleted();
            }
        }).lift(OperatorMerge.<Integer>instance()).subscribe(r);
        r.await();
        // The two inners run on separate workers, so arrival order varies; the values are sorted
        // before comparing.
        assertEquals(Arrays.asList(1, 2, 3), sorted(r.values));
        assertEquals(1, r.completions.get());
    }

    @Test
    public void mergeDoesNotCompleteAfterAnInnerError() {
        // A BehaviorSubject inner stays open until the test completes it, so the merge still holds
        // a live inner when the second inner fails.
        final BehaviorSubject<Integer> other = BehaviorSubject.create();
        final IllegalStateException boom = new IllegalStateException("boom");
        Recorder<Integer> r = new Recorder<>();
        Observable.create(new Observable.OnSubscribe<Observable<Integer>>() {
            @Override public void call(Subscriber<? super Observable<Integer>> s) {
                s.onNext(other);
                s.onNext(Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override public void call(Subscriber<? super Integer> inner) {
                        inner.onError(boom);
                    }
                }));
                s.onCompleted();
            }
        }).lift(OperatorMerge.<Integer>instance()).unsafeSubscribe(r);
        // the inner still running ends after the error
        other.onCompleted();
        assertEquals(Collections.singletonList(boom), r.errors);
        // No completion is counted, even though both the outer and the remaining inner completed
        // after the error.
        assertEquals(0, r.completions.get());
    }

    /**
     * An inner that fails with e as soon as it is subscribed, on the subscribing thread.
     */
    private static Observable<Integer> failing(final Throwable e) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override public void call(Subscriber<? super Integer> inner) {
                inner.onError(e);
            }
        });
    }

    @Test
    public void mergeSendsOnlyTheFirstOfTwoInnerErrors() {
        final IllegalStateException first = new IllegalStateException("first");
        Recorder<Integer> r = new Recorder<>();
        Observable.create(new Observable.OnSubscribe<Observable<Integer>>() {
            @Override public void call(Subscriber<? super Observable<Integer>> s) {
                // The outer never completes; the first inner's error must reach the Recorder and
                // the second's must not, leaving exactly one recorded error.
                s.onNext(failing(first));
                s.onNext(failing(new IllegalStateException("second")));
            }
        }).lift(OperatorMerge.<Integer>instance()).unsafeSubscribe(r);
        assertEquals(Collections.singletonList(first), r.errors);
    }

    @Test
    public void mergeReleasesItsInnersWhenDownstreamLeaves() {
        // The only inner is a subject the test drives by hand, both before and after the Recorder
        // leaves.
        final BehaviorSubject<Integer> inner = BehaviorSubject.create();
        Recorder<Integer> r = new Recorder<>();
        Observable.create(new Observable.OnSubscribe<Observable<Integer>>() {
            @Override public void call(Subscriber<? super Observable<Integer>> s) {
                s.onNext(inner);
            }
        }).lift(OperatorMerge.<Integer>instance()).unsafeSubscribe(r);
        inner.onNext(1);
        r.unsubscribe();
        // Emitted after unsubscribe, the 2 must not reach the Recorder.
        inner.onNext(2);
        assertEquals(Collections.singletonList(1), r.values);
    }

    @Test
    public void mergeCompletesOnceWhenTheLastInnersEndTogether() throws Exception {
        // Many rounds give the two completions a chance to interleave; each round builds fresh
        // subjects and a fresh Recorder.
        final int rounds = 20000;
        final AtomicReference<BehaviorSubject<Integer>> second = new AtomicReference<>();
        // odd: both threads end their inner; even: the round is over
        final AtomicInteger step = new AtomicInteger();
        Thread other = new Thread(new Runnable() {
            @Override public void run() {
                for (int round = 0; round < rounds; round++) {
                    // Spins until the main thread has set up this round (step 2*round+1), then
                    // completes the second inner while the main thread completes the first.
                    while (step.get() != 2 * round + 1) { }
                    second.get().onCompleted();
                    step.incrementAndGet();
                }
            }
        });
        // As a daemon, this thread cannot keep the JVM alive if an assertion ends the main loop
        // while it is still spinning.
        other.setDaemon(true);
        other.start();
        for (int round = 0; round < rounds; round++) {
            final BehaviorSubject<Integer> a = BehaviorSubject.create();
            final BehaviorSubject<Integer> b = BehaviorSubject.create();
            Recorder<Integer> r = new Recorder<>();
            Observable.create(new Observable.OnSubscribe<Observable<Integer>>() {
                @Override public void call(Subscriber<? super Observable<Integer>> s) {
                    s.onNext(a);
                    s.onNext(b);
                    s.onCompleted();
                }
            }).lift(OperatorMerge.<Integer>instance()).unsafeSubscribe(r);
            // second must be published before step is incremented, because the other thread reads
            // it as soon as it sees the odd step.
            second.set(b);
            step.incrementAndGet();
            // Races with the other thread's b.onCompleted, so either inner may be the last to end.
            a.onCompleted();
            // Waits for the other thread's increment to the even value, meaning b has completed
            // too; for round 0 that is step 2. Only then is one completion expected, whichever
            // order the two ran in.
            while (step.get() != 2 * round + 2) {
                Thread.yield();
            }
            assertEquals("round " + round, 1, r.completions.get());
        }
        other.join();
    }

    @Test
    public void aSubscriberBuiltOnAParentSharesItsSubscriptions() {
        Recorder<Object> parent = new Recorder<>();
        Recorder<Object> child = new Recorder<>();
        // Built with parent as its argument, shared uses the parent's subscriptions, so
        // unsubscribing parent ends shared and everything added to it.
        Subscriber<Object> shared = new Subscriber<Object>(parent) {
            @Override public void onNext(Object o) { }
            @Override public void onError(Throwable e) { }
            @Override public void onCompleted() { }
        };
        // A Subscriber is itself a subscription, so child can be added as a resource.
        shared.add(child);
        parent.unsubscribe();
        assertTrue(shared.isUnsubscribed());
        assertTrue(child.isUnsubscribed());
        // added after the end, a resource is released at once
        Recorder<Object> late = new Recorder<>();
        shared.add(late);
        assertTrue(late.isUnsubscribed());
    }

    /**
     * Sorts a copy, leaving the Recorder's list untouched; the result is a fixed-size list view
     * over the sorted array.
     */
    private static List<Integer> sorted(List<Integer> in) {
        Integer[] a = in.toArray(new Integer[0]);
        Arrays.sort(a);
        return Arrays.asList(a);
    }
}
