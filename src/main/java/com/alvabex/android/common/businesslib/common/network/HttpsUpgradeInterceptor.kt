/*
 * Rewrites outgoing request URLs from http to https when the forceHttps setting is enabled and the
 * channel is not Hebei, then passes the request on down the chain.
 */
package com.alvabex.android.common.businesslib.common.network

import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.client.Request
import com.bytedance.retrofit2.intercept.Interceptor
import com.alvabex.android.common.businesslib.channel.ChannelConfig
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings

class HttpsUpgradeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain?): SsResponse<*>? {
        if (!AppSettings.getInstance().forceHttps.enable() || ChannelConfig.isHebei()) {
            return chain?.proceed(chain.request())
        }
        val request = chain?.request()
        val urlString = chain?.request()?.url?.run {
            if (contains("http:")) {
                replace("http:", "https:")
            } else {
                this
            }
        }
        // If the builder yields null, the original request is sent.
        return chain?.proceed(request?.newBuilder()?.url(urlString)?.build()?:request)
    }

}
