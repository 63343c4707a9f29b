/*
 * When run as a Runnable, registers Tls12BuilderHook as OkHttp3Builder's client builder hook.
 */
package com.alvabex.android.common.businesslib.common.network

import com.bytedance.frameworks.baselib.network.http.ok3.impl.OkHttp3Builder

internal object Tls12HookInstaller : Runnable {
    override fun run() {
        OkHttp3Builder.setOkHttpClientBuilderHook(Tls12BuilderHook)
    }
}
