/*
 * Creates retrofit services through RetrofitUtils with the lightrx RxCallAdapterFactory. A service
 * is built either on a fresh Retrofit per call or on one cached per base url. Interceptor
 * registration is passed straight to RetrofitUtils.
 */
package com.alvabex.android.common.businesslib.common.network;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.alvabex.retrofit2.adapter.lightrx.RxCallAdapterFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds retrofit services on the app's client: its interceptors, and lightrx Observables as
 * return types.
 */
public class XGRetrofitUtils {
    /**
     * Maps each base url to the Retrofit that createSsService uses; entries are never removed, so
     * each distinct url keeps its Retrofit for the life of the process.
     */
    private static final Map<String, Retrofit> sRetrofits = new ConcurrentHashMap<>();

    /** A service on a new Retrofit for the base url. */
    public static <S> S createSsNewService(String url, Class<S> cls) {
        return RetrofitUtils.createRetrofit(url, RxCallAdapterFactory.create()).create(cls);
    }

    /** A service on the Retrofit kept for the base url. */
    public static <S> S createSsService(String url, Class<S> cls) {
        // Services created for the same url share one Retrofit, and with it the same call adapter
        // and client setup.
        Retrofit retrofit = sRetrofits.get(url);
        if (retrofit == null) {
            retrofit = RetrofitUtils.createRetrofit(url, RxCallAdapterFactory.create());
            sRetrofits.put(url, retrofit);
        }
        return retrofit.create(cls);
    }

    public static void add(Interceptor interceptor) {
        // Passed straight to RetrofitUtils.addInterceptor; this class keeps no list of its own.
        RetrofitUtils.addInterceptor(interceptor);
    }

    public static void remove(Interceptor interceptor) {
        RetrofitUtils.removeInterceptor(interceptor);
    }
}
