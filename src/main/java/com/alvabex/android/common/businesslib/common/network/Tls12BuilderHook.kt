/*
 * Sets an OkHttp client builder to use HostProvider's SSL context, wrapped in Tls12SocketFactory,
 * together with its trust manager; a null builder is left untouched.
 */
package com.alvabex.android.common.businesslib.common.network

import com.bytedance.frameworks.baselib.network.http.ok3.impl.OkHttp3Builder
import com.bytedance.frameworks.baselib.network.http.ok3.impl.Tls12SocketFactory
import okhttp3.OkHttpClient

internal object Tls12BuilderHook: OkHttp3Builder.IOkHttpClientBuilderHook {
    override fun addBuilderConfig(builder: OkHttpClient.Builder?) {
        builder?.sslSocketFactory(Tls12SocketFactory(HostProvider.instance.getSslContext().socketFactory), HostProvider.instance.getTrustManager())
    }
}
