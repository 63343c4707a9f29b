/*
 * Runs a fresh copy of the call synchronously on the subscribing thread. Its response, then
 * completion, or its failure is passed on through a call arbiter that cancels the call on
 * unsubscribe.
 */
package com.alvabex.retrofit2.adapter.lightrx;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.alvabex.lightrx.Observable;
import com.alvabex.lightrx.Subscriber;
import com.alvabex.lightrx.exceptions.Exceptions;

final class CallExecuteOnSubscribe<T> implements Observable.OnSubscribe<SsResponse<T>> {
  private final Call<T> call;

  CallExecuteOnSubscribe(Call<T> call) {
    this.call = call;
  }

  @Override public void call(Subscriber<? super SsResponse<T>> subscriber) {
    // Each subscriber gets its own copy of the call.
    Call<T> call = this.call.clone();
    CallArbiter<T> arbiter = new CallArbiter<>(call, subscriber);
    subscriber.add(arbiter);

    SsResponse<T> response;
    try {
      // Blocks until the response arrives; a non-fatal throwable here becomes the subscriber's
      // error, and no response is emitted.
      response = call.execute();
    } catch (Throwable t) {
      Exceptions.throwIfFatal(t);
      arbiter.emitError(t);
      return;
    }

    arbiter.emitResponse(response);
  }
}
