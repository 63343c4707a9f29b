/*
 * Binds clients to an IBinder built by reflection from a class looked up through
 * ClassLoaderHelper, created on the first bind and then reused.
 */
package com.alvabex.android.common.businesslib.common.app

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.alvabex.android.tv.hook.ClassLoaderHelper
import com.bytedance.common.utility.Logger

/**
 * 承载投屏插件 HostSink 的代理 Service
 */
class SinkServiceProxy : Service() {
    // 从插件中按需创建并缓存的 HostSinkProxy 实例
    private var hostSinkProxy: IBinder? = null
    override fun onBind(intent: Intent?): IBinder? {
        return tryGetHostSinkProxyInstance()
    }

    /**
     * If lookup or construction throws, or the instance is not an IBinder, the field stays null
     * and onBind returns null; the next bind tries again.
     */
    private fun tryGetHostSinkProxyInstance(): IBinder? {
        if (hostSinkProxy == null) {
            try {
                hostSinkProxy = ClassLoaderHelper.forName(BINDER_HOST_SINK_PROXY_IMPL_NAME).newInstance() as? IBinder
            } catch (ex: Throwable) {
                Logger.e("SinkServiceProxy", "HostSinkProxy not created", ex)
            }
        }
        return hostSinkProxy
    }

    companion object {
        const val BINDER_HOST_SINK_PROXY_IMPL_NAME =
            "com.alvabex.tv.plugin.cast_sink.aidl_impl.HostSinkProxyImpl"
    }
}
