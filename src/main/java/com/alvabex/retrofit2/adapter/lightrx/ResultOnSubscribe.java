/*
 * Turns a response stream that can fail into one that does not: each response, and any upstream
 * error, is passed on wrapped in a Result, and an error is followed by completion. The subscriber
 * passed in is wrapped and handed to the delegate.
 */
package com.alvabex.retrofit2.adapter.lightrx;

import com.bytedance.retrofit2.SsResponse;
import com.alvabex.lightrx.Observable;
import com.alvabex.lightrx.Subscriber;
import com.alvabex.lightrx.exceptions.CompositeException;
import com.alvabex.lightrx.exceptions.Exceptions;

final class ResultOnSubscribe<T> implements Observable.OnSubscribe<Result<T>> {
    private final Observable.OnSubscribe<SsResponse<T>> delegate;

    ResultOnSubscribe(Observable.OnSubscribe<SsResponse<T>> delegate) {
        this.delegate = delegate;
    }

    public void subscribeResult(Subscriber<? super Result<T>> subscriber) {
        // Proxy through a ResultSubscriber to wrap responses and errors into results.
        delegate.call(new ResultSubscriber<T>(subscriber));
    }

    @Override
    public void call(Subscriber<? super Result<T>> subscriber) {
        subscribeResult(subscriber);
    }

    private static class ResultSubscriber<R> extends Subscriber<SsResponse<R>> {
        private final Subscriber<? super Result<R>> child;

        ResultSubscriber(Subscriber<? super Result<R>> subscriber) {
            super(subscriber);
            this.child = subscriber;
        }

        @Override
        public void onCompleted() {
            child.onCompleted();
        }

        /**
         * If the child throws while taking the error result, that throwable goes to its onError
         * and completion is skipped. A non-fatal failure of onError itself is logged together with
         * it.
         */
        @Override
        public void onError(Throwable throwable) {
            try {
                child.onNext(Result.of(throwable));
            } catch (Throwable t) {
                try {
                    child.onError(t);
                } catch (Throwable inner) {
                    Exceptions.throwIfFatal(inner);
                    CallLogger.logError(new CompositeException(t, inner));
                }
                return;
            }
            child.onCompleted();
        }

        @Override
        public void onNext(SsResponse<R> response) {
            emitResult(response);
        }

        /**
         * Every response, successful or not, is emitted as a Result without any status check.
         */
        public void emitResult(SsResponse<R> response) {
            child.onNext(Result.of(response));
        }
    }
}
