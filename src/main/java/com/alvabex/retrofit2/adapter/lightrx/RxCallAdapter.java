/*
 * Adapts a call into an observable. The async flag picks enqueue or a blocking execute, the result
 * or body flag then picks the wrapping, and an optional scheduler sets where subscription runs.
 */
package com.alvabex.retrofit2.adapter.lightrx;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.CallAdapter;
import com.alvabex.lightrx.Observable;
import com.alvabex.lightrx.Scheduler;

import java.lang.reflect.Type;

final class RxCallAdapter implements CallAdapter<Object> {
  private final Type responseType;
  private final Scheduler scheduler;
  private final boolean isAsync;
  private final boolean isResult;
  private final boolean isBody;

  RxCallAdapter(Type responseType, Scheduler scheduler, boolean isAsync, boolean isResult,
                   boolean isBody) {
    this.responseType = responseType;
    this.scheduler = scheduler;
    this.isAsync = isAsync;
    this.isResult = isResult;
    this.isBody = isBody;
  }

  @Override public Type responseType() {
    return responseType;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override public <R> Object adapt(Call<R> call) {
    Observable.OnSubscribe callFunc = isAsync
            ? new CallEnqueueOnSubscribe<>(call)
            : new CallExecuteOnSubscribe<>(call);

    // The result flag takes precedence over the body flag; with neither set, the observable emits
    // the raw response.
    Observable<?> observable = Observable.create(isResult ? new ResultOnSubscribe(callFunc)
            : isBody ? new BodyOnSubscribe<>(callFunc)
            : callFunc);

    // Without a scheduler the call runs on the thread that subscribes, which blocks that thread in
    // the synchronous case.
    if (scheduler != null) {
      return observable.subscribeOn(scheduler);
    }

    return observable;
  }
}
