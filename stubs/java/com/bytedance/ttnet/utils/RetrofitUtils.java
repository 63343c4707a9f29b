// Stand-in for ttnet's RetrofitUtils (com.bytedance.ttnet.utils): the app-wide interceptor list that
// every service and request of the app's client goes through, and the service builder on it.
package com.bytedance.ttnet.utils;

import com.bytedance.retrofit2.CallAdapter;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.intercept.Interceptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RetrofitUtils {
    private static final List<Interceptor> sInterceptors = new CopyOnWriteArrayList<>();

    public static void addInterceptor(Interceptor interceptor) {
        if (interceptor != null && !sInterceptors.contains(interceptor)) {
            sInterceptors.add(interceptor);
        }
    }

    public static void removeInterceptor(Interceptor interceptor) {
        sInterceptors.remove(interceptor);
    }

    /** The live list: interceptors added later apply to calls made later. */
    public static List<Interceptor> getInterceptors() {
        return sInterceptors;
    }

    public static Retrofit createRetrofit(String baseUrl, CallAdapter.Factory factory) {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).interceptors(sInterceptors);
        if (factory != null) {
            builder.addCallAdapterFactory(factory);
        }
        return builder.build();
    }
}
