/*
 * Turns concurrent or reentrant calls into a single ordered sequence for the wrapped subject.
 * Subscriptions go straight to the wrapped subject through unsafeSubscribe; only the Observer side
 * is serialised. Whichever thread finds emitting false becomes the emitter. It drains the queue
 * batch by batch until it is empty, and only then clears the flag under the lock.
 */
package com.alvabex.lightrx.subjects;

import com.alvabex.lightrx.Subscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * Serialises calls into the wrapped subject. A call that arrives while another is being delivered
 * (from another thread, or reentrant) is queued and delivered by the thread already emitting.
 */
public final class SerializedSubject<T, R> extends Subject<T, R> {

    /**
     * Sentinel for completion. Errors are wrapped in ErrorNotification, so any other queued object
     * is treated as an onNext value.
     */
    private static final Object COMPLETED = new Object();

    private final Subject<T, R> actual;
    private boolean emitting;
    private List<Object> queue;

    SerializedSubject(final Subject<T, R> actual) {
        super(new OnSubscribe<R>() {
            @Override
            public void call(Subscriber<? super R> subscriber) {
                actual.unsafeSubscribe(subscriber);
            }
        });
        this.actual = actual;
    }

    @Override
    public void onCompleted() {
        emit(COMPLETED);
    }

    @Override
    public void onError(Throwable e) {
        emit(new ErrorNotification(e));
    }

    @Override
    public void onNext(T t) {
        emit(t);
    }

    private void emit(Object event) {
        synchronized (this) {
            if (emitting) {
                if (queue == null) {
                    queue = new ArrayList<>();
                }
                queue.add(event);
                return;
            }
            emitting = true;
        }
        deliver(event);
        for (;;) {
            List<Object> list;
            synchronized (this) {
                // The queue is swapped out under the lock, and emitting is cleared in the same
                // block that finds it empty. So a racing call either queues before the swap or
                // becomes the next emitter.
                list = queue;
                queue = null;
                if (list == null) {
                    emitting = false;
                    return;
                }
            }
            for (Object o : list) {
                deliver(o);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object event) {
        if (event == COMPLETED) {
            actual.onCompleted();
        } else if (event instanceof ErrorNotification) {
            actual.onError(((ErrorNotification) event).error);
        } else {
            actual.onNext((T) event);
        }
    }

    private static final class ErrorNotification {
        final Throwable error;

        ErrorNotification(Throwable error) {
            this.error = error;
        }
    }
}
