/*
 * Chooses a call adapter for service methods whose declared return type is an Observable,
 * configured by the three factory methods. The scheduler and async flag are passed unchanged to
 * every adapter it builds. The Observable's element type decides which type is converted and
 * whether the adapter wraps it in Result or emits the body.
 */
package com.alvabex.retrofit2.adapter.lightrx;

import com.bytedance.retrofit2.CallAdapter;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.SsResponse;
import com.alvabex.lightrx.Observable;
import com.alvabex.lightrx.Scheduler;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Hands out RxCallAdapter for service methods returning Observable: Observable&lt;SsResponse&lt;T&gt;&gt;
 * emits the response, Observable&lt;Result&lt;T&gt;&gt; a Result, any other Observable&lt;T&gt; the body.
 */
public final class RxCallAdapterFactory extends CallAdapter.Factory {
    /** Calls run synchronously on the subscribing thread. */
    public static RxCallAdapterFactory create() {
        return new RxCallAdapterFactory(null, false);
    }

    /** Calls are enqueued and answer on the call's own thread. */
    public static RxCallAdapterFactory createAsync() {
        return new RxCallAdapterFactory(null, true);
    }

    /** Synchronous calls subscribed on the scheduler. */
    public static RxCallAdapterFactory createWithScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        return new RxCallAdapterFactory(scheduler, false);
    }

    private final Scheduler scheduler;
    private final boolean isAsync;

    private RxCallAdapterFactory(Scheduler scheduler, boolean isAsync) {
        this.scheduler = scheduler;
        this.isAsync = isAsync;
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit try the next factory for non-Observable return types.
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Observable return type must be parameterized as Observable<Foo>");
        }
        // The upper bound of the type argument, so Observable<? extends Foo> resolves to Foo.
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        Class<?> rawObservableType = getRawType(observableType);
        if (rawObservableType == SsResponse.class || rawObservableType == Result.class) {
            if (!(observableType instanceof ParameterizedType)) {
                throw new IllegalStateException(rawObservableType.getSimpleName() + " must be parameterized");
            }
            Type responseType = getParameterUpperBound(0, (ParameterizedType) observableType);
            // For Observable<Result<User>> the response type is User and the Result flag is true;
            // for Observable<SsResponse<User>> it is also User, with the flag false.
            return new RxCallAdapter(responseType, scheduler, isAsync, rawObservableType == Result.class, false);
        }
        // Any other element type, such as Observable<User>, is itself the response type, and the
        // last flag is true.
        return new RxCallAdapter(observableType, scheduler, isAsync, false, true);
    }
}
