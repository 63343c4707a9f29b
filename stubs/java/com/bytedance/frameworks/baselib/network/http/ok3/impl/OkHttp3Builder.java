// Stand-in for the network base library's OkHttp3Builder (com.bytedance.frameworks.baselib.network.http.ok3.impl):
// builds the app's shared OkHttpClient and lets a hook configure every builder.
package com.bytedance.frameworks.baselib.network.http.ok3.impl;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttp3Builder {
    public interface IOkHttpClientBuilderHook {
        void addBuilderConfig(OkHttpClient.Builder builder);
    }

    private static volatile IOkHttpClientBuilderHook sHook;
    private static OkHttpClient sClient;

    /** Clients built after this call get the hook's configuration. */
    public static synchronized void setOkHttpClientBuilderHook(IOkHttpClientBuilderHook hook) {
        sHook = hook;
        sClient = null;
    }

    public static IOkHttpClientBuilderHook getOkHttpClientBuilderHook() {
        return sHook;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS);
            if (sHook != null) {
                sHook.addBuilderConfig(builder);
            }
            sClient = builder.build();
        }
        return sClient;
    }
}
