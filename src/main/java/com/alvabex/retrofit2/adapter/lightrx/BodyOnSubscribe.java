/*
 * Turns a stream of responses into a stream of bodies by wrapping the given subscriber in one that
 * unwraps each response. A successful response yields its body. An unsuccessful one becomes an
 * HttpException error, after which upstream completion is dropped and any later upstream error is
 * only logged.
 */
package com.alvabex.retrofit2.adapter.lightrx;

import com.bytedance.retrofit2.SsResponse;
import com.alvabex.lightrx.Observable;
import com.alvabex.lightrx.Subscriber;
import com.alvabex.lightrx.exceptions.CompositeException;
import com.alvabex.lightrx.exceptions.Exceptions;

final class BodyOnSubscribe<T> implements Observable.OnSubscribe<T> {
    private final Observable.OnSubscribe<SsResponse<T>> delegate;

    BodyOnSubscribe(Observable.OnSubscribe<SsResponse<T>> delegate) {
        this.delegate = delegate;
    }

    public void subscribeBody(Subscriber<? super T> subscriber) {
        // Proxy through a BodySubscriber to enable the unwrapping of body or emission of errors.
        delegate.call(new BodySubscriber<T>(subscriber));
    }

    @Override
    public void call(Subscriber<? super T> subscriber) {
        subscribeBody(subscriber);
    }

    private static class BodySubscriber<R> extends Subscriber<SsResponse<R>> {
        private final Subscriber<? super R> child;
        // Set when an unsuccessful response has been turned into an error.
        private boolean errored;

        BodySubscriber(Subscriber<? super R> subscriber) {
            super(subscriber);
            this.child = subscriber;
        }

        @Override
        public void onCompleted() {
            // After an error was emitted from onNext, the upstream completion is not forwarded.
            if (!errored) {
                child.onCompleted();
            }
        }

        /**
         * A second error after a response has already failed is not passed on; it is logged,
         * wrapped as the cause of an AssertionError.
         */
        @Override
        public void onError(Throwable throwable) {
            if (!errored) {
                child.onError(throwable);
            } else {
                // This should never happen! onNext handles and forwards errors automatically.
                Throwable broken = new AssertionError(
                        "This should never happen! Report as a Retrofit bug with the full stacktrace.");
                broken.initCause(throwable);
                CallLogger.logError(broken);
            }
        }

        @Override
        public void onNext(SsResponse<R> response) {
            emitResponse(response);
        }

        /**
         * For a 404 response the child gets an HttpException with the message "HTTP 404". The
         * errored flag is set first, so the later completion is dropped. If the child's onError
         * throws a non-fatal error, both errors are logged together.
         */
        public void emitResponse(SsResponse<R> response) {
            if (response.isSuccessful()) {
                child.onNext(response.body());
            } else {
                errored = true;
                Throwable t = new HttpException(response);
                try {
                    child.onError(t);
                } catch (Throwable inner) {
                    Exceptions.throwIfFatal(inner);
                    CallLogger.logError(new CompositeException(t, inner));
                }
            }
        }
    }
}
