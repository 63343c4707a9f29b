/*
 * Creates Retrofit service instances for a base URL and a service interface, and adds or removes
 * interceptors, all through XGRetrofitUtils.
 */
package com.alvabex.hostcommon.proxy.utils;

import com.bytedance.retrofit2.intercept.Interceptor;
import com.alvabex.android.common.businesslib.common.network.XGRetrofitUtils;

/**
 * 功能简述: Retrofit实例创建器
 */
public final class ProxyRetrofitUtils {

    @NewProxy(version = 313)
    public synchronized static <S> S createSsNewService(final String url, Class<S> cls) {
        return XGRetrofitUtils.createSsNewService(url, cls);
    }

    @NewProxy(version = 313)
    public synchronized static <S> S createSsService(final String url, Class<S> cls) {
        return XGRetrofitUtils.createSsService(url, cls);
    }

    @NewProxy(version = 313)
    public static void add(Interceptor interceptor) {
        XGRetrofitUtils.add(interceptor);
    }

    @NewProxy(version = 313)
    public static void remove(Interceptor interceptor) {
        XGRetrofitUtils.remove(interceptor);
    }
}
