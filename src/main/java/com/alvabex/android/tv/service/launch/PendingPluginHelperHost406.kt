/*
 * Drives installing and loading one plugin package and reports a single success or failure to an
 * IListener. enter() arms a 30 s timeout and makes the first attempt. An uninstalled plugin
 * triggers one install request with Mira and morpheus listeners registered; otherwise failed loads
 * are retried on the main-looper Handler with growing delays. Every outcome ends in onLoadSuccess
 * or onLoadFailure, which notify the listener and then reset(), so later events do nothing.
 */
package com.alvabex.android.tv.service.launch

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.bytedance.mira.Mira
import com.bytedance.mira.MiraPluginEventListener
import com.bytedance.morpheus.mira.MiraMorpheusHelper
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings
import com.alvabex.android.common.businesslib.plugin.XGPluginHelper
import com.ss.android.common.applog.TeaAgent

class PendingPluginHelperHost406(
    private val mPackageName: String,
    private var pluginListener: IListener?
) :
    Handler.Callback, MiraPluginEventListener {

    /**
     * The main looper with this class as Callback means timed retries and the timeout arrive in
     * handleMessage on the main thread.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper(), this)

    // 重试间隔为 mStep * mStep * 100ms，总计 100+400+900+1600+2500+3600+4900+6400 = 20400ms
    private val maxStep = 8

    /*
       * 启动的步骤
       */
    private var mStep = 0

    /**
     * Registered only on the install path and removed in reset(); updates for other packages are
     * ignored.
     */
    private var morpheusStateListener = object : com.bytedance.morpheus.a.b {
        override fun a(state: com.bytedance.morpheus.a.a) {
            if (TextUtils.equals(state.a(), mPackageName)) {
                if (state.c() == -1 || state.b() == 6) {
                    log("onStateChanged state = $state")
                    onLoadFailure()
                }
            }
        }
    }

    val TAG = "PendingPlugin406"

    /**
     * Must be called to start; the timeout fails the load unless a result resets first.
     */
    fun enter() {
        mHandler.sendEmptyMessageDelayed(DELAY_TIME_OUT_OPERATION, 1000 * 30L)
        tryInstallLoadPlugin()
    }

    private fun log(log: String) {
        println("$TAG $log")
    }

    // 尝试安装并加载插件
    private fun tryInstallLoadPlugin() {
        log("tryInstallLoadPlugin packageName = $mPackageName, mStep = $mStep")
        // Drops any queued retry so a call from an install result never leaves a second retry
        // pending.
        mHandler.removeMessages(DELAY_INSTALL_LOAD_PLUGIN)
        // A null listener means reset() already ran, so late callbacks and retries stop here.
        if (pluginListener == null) {
            log("pluginListener = null return")
            return
        }
        val pluginInstalled = Mira.isPluginInstalled(mPackageName)
        val loaded = Mira.loadPlugin(mPackageName)

        log("after loadPlugin, pluginInstalled = $pluginInstalled, loaded = $loaded")
        // 如果没加载成功过，尝试安装一次.
        if (!loaded) {
            // Only the first attempt on an uninstalled plugin requests an install; mStep stays 0
            // and the next attempt comes from onPluginInstallResult, not the timer.
            if (mStep == 0 && !pluginInstalled) {
                if (TextUtils.isEmpty(TeaAgent.getServerDeviceId())) {
                    log("did is empty")
                    onLoadFailure()
                    return
                }
                XGPluginHelper.initMorpheus()
                pluginListener?.onFirstRetry()

                // Both listeners are registered before the request so no result for this package
                // is missed.
                Mira.registerPluginEventListener(this)
                com.bytedance.morpheus.c.a(morpheusStateListener)

                if (AppSettings.getInstance().qualityLaunchSaveuRequestOpt.enable()) {
                    MiraMorpheusHelper.c(mPackageName)
                } else {
                    MiraMorpheusHelper.b(mPackageName)
                }
            } else if (mStep < maxStep) {
                // mStep is raised before the delay is computed, so the first retry waits 1*1*100 =
                // 100 ms and the eighth 8*8*100 = 6400 ms.
                mStep++
                val delayed = mStep * mStep * 100
                mHandler.sendEmptyMessageDelayed(
                    DELAY_INSTALL_LOAD_PLUGIN,
                    delayed.toLong()
                )
                if (mStep == 6) {
                    log("plugin: $mPackageName load failed, mStep = $mStep, maxStep = $maxStep")
                }
            } else {
                // 重试多次后加载插件依然失败
                log("enter plugin failed, mStep= $mStep")
                // Reached when a retry runs with mStep already at 8.
                onLoadFailure()
            }
            return
        }

        log("enter plugin success,mStep= $mStep")

        onLoadSuccess()
    }

    override fun onPluginInstallResult(pkg: String?, success: Boolean) {
        // The handling is posted so it runs on the main looper like the timed retries.
        if (mPackageName != pkg) return
        mHandler.post {
            log("onPluginInstallResult isSuccess = $success")

            // The retry runs with mStep still 0, but the plugin now counts as installed, so a
            // failed load goes to the timed retries.
            if (success) {
                // 安装成功，开始加载
                tryInstallLoadPlugin()
            } else {
                onLoadFailure()
            }
        }
    }

    override fun onPluginLoaded(pkg: String) {
        if (TextUtils.equals(pkg, mPackageName)) {
            log("onPluginLoaded pkg = $pkg")
        }
    }

    private fun onLoadSuccess() {
        pluginListener?.onLoadSuccess()
        reset()
    }

    private fun onLoadFailure() {
        pluginListener?.onLoadFailure()
        reset()
    }

    // 调用结束后重置状态
    private fun reset() {
        Mira.unregisterPluginEventListener(this)
        com.bytedance.morpheus.c.b(morpheusStateListener)
        pluginListener = null
        mHandler.removeMessages(DELAY_INSTALL_LOAD_PLUGIN)
        mHandler.removeMessages(DELAY_TIME_OUT_OPERATION)
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == DELAY_INSTALL_LOAD_PLUGIN) {
            log("repeat, mStep= $mStep")
            // 重新尝试安装和加载
            tryInstallLoadPlugin()
        } else if (msg.what == DELAY_TIME_OUT_OPERATION) {
            log("timeout onLoadFailure, packageName = $mPackageName, mStep = $mStep")
            onLoadFailure()
        }
        return true
    }

    interface IListener {
        fun onFirstRetry()
        fun onLoadSuccess()
        fun onLoadFailure()
    }

    companion object {
        /*
         * 延时安装并加载插件
         */
        private const val DELAY_INSTALL_LOAD_PLUGIN = 1

        // 30s 超时，视为加载失败
        private const val DELAY_TIME_OUT_OPERATION = 2
    }
}
