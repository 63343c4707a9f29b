/*
 * Enqueues a fresh copy of the call for each subscriber. The response, then completion, or the
 * failure is delivered through a call arbiter, which cancels the call when the subscriber
 * unsubscribes.
 */
package com.alvabex.retrofit2.adapter.lightrx;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.alvabex.lightrx.Observable;
import com.alvabex.lightrx.Subscriber;
import com.alvabex.lightrx.exceptions.Exceptions;

final class CallEnqueueOnSubscribe<T> implements Observable.OnSubscribe<SsResponse<T>> {
  private final Call<T> call;

  CallEnqueueOnSubscribe(Call<T> call) {
    this.call = call;
  }

  @Override public void call(final Subscriber<? super SsResponse<T>> subscriber) {
    // Each subscriber gets its own copy of the call.
    final Call<T> call = this.call.clone();
    final CallArbiter<T> arbiter = new CallArbiter<>(call, subscriber);
    // Registered before the call is enqueued, so unsubscribing cancels this copy.
    subscriber.add(arbiter);

    call.enqueue(new Callback<T>() {
      @Override public void onResponse(Call<T> call, SsResponse<T> response) {
        arbiter.emitResponse(response);
      }

      @Override public void onFailure(Call<T> call, Throwable t) {
        // Fatal throwables are rethrown on the callback's thread instead of reaching the
        // subscriber.
        Exceptions.throwIfFatal(t);
        arbiter.emitError(t);
      }
    });
  }
}
