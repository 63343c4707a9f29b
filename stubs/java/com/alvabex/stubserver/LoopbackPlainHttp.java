// For runs and tests on loopback (stands in for nothing): the app builds its API URLs as
// https://<api host>/..., while the loopback stand-in servers speak plain HTTP. install() sets a hook
// on the app's shared OkHttp client that sends https requests for loopback (127.0.0.1, localhost)
// as http.
package com.alvabex.stubserver;

import com.bytedance.frameworks.baselib.network.http.ok3.impl.OkHttp3Builder;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoopbackPlainHttp {
    public static void install() {
        // The app's own hook (TLS 1.2) keeps configuring the builder.
        final OkHttp3Builder.IOkHttpClientBuilderHook previous = OkHttp3Builder.getOkHttpClientBuilderHook();
        OkHttp3Builder.setOkHttpClientBuilderHook(new OkHttp3Builder.IOkHttpClientBuilderHook() {
            @Override
            public void addBuilderConfig(OkHttpClient.Builder builder) {
                if (previous != null) {
                    previous.addBuilderConfig(builder);
                }
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        HttpUrl url = request.url();
                        if (url.isHttps() && ("127.0.0.1".equals(url.host()) || "localhost".equals(url.host()))) {
                            request = request.newBuilder().url(url.newBuilder().scheme("http").build()).build();
                        }
                        return chain.proceed(request);
                    }
                });
            }
        });
    }
}
