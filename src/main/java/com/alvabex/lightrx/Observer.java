/*
 * The three callbacks a stream delivers to; Subscriber implements them.
 */
package com.alvabex.lightrx;

/**
 * Receives the values of a stream, then at most one of onError or onCompleted.
 */
public interface Observer<T> {

    void onCompleted();

    void onError(Throwable e);

    void onNext(T t);
}
