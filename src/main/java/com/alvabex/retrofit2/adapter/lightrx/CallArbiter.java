package com.alvabex.retrofit2.adapter.lightrx;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.alvabex.lightrx.Subscriber;
import com.alvabex.lightrx.Subscription;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Forwards the response or the error of a call to a subscriber unless it has unsubscribed,
 * and cancels the call on unsubscribe.
 *
 * @param <T> the response body type
 */
final class CallArbiter<T> extends AtomicInteger implements Subscription {
    private final Call<T> call;
    private final Subscriber<? super SsResponse<T>> subscriber;
    private volatile boolean unsubscribed;

    CallArbiter(Call<T> call, Subscriber<? super SsResponse<T>> subscriber) {
        this.call = call;
        this.subscriber = subscriber;
    }

    @Override
    public void unsubscribe() {
        // Set before cancelling so any emission racing with the cancel sees the flag.
        unsubscribed = true;
        call.cancel();
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    void emitResponse(SsResponse<T> response) {
        try {
            // onNext may itself unsubscribe, so the flag is checked again before completing.
            if (!isUnsubscribed()) {
                subscriber.onNext(response);
            }
        } catch (Throwable t) {
            // A throwing onNext is turned into onError and completion is skipped.
            emitError(t);
            return;
        }

        if (!isUnsubscribed()) {
            subscriber.onCompleted();
        }
    }

    void emitError(Throwable t) {
        if (!isUnsubscribed()) {
            subscriber.onError(t);
        }
    }
}
