/*
 * Waits until IPluginService is available from ServiceManager and tells a weakly held
 * PluginStateListener whether the plugin came up. If the service is missing, the first check may
 * hand off to an XGPluginHelper load or first-install callback; otherwise it polls through message
 * 1 on a WeakHandler with growing delays. After eight polls without the service it logs
 * plugin_error and reports failure.
 */
package com.alvabex.android.tv.service.launch

import android.os.Message
import com.bytedance.common.utility.collection.WeakHandler
import com.bytedance.mira.Mira
import com.alvabex.android.common.businesslib.common.app.BaseApplication
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings
import com.alvabex.android.common.businesslib.plugin.XGPluginHelper
import com.alvabex.android.common.commonbase.thread.MainThreadHandler
import com.alvabex.android.common.uilibrary.toast.ToastHelper
import com.alvabex.android.tv.R
import com.alvabex.android.tv.hostbase.service.IPluginService
import com.alvabex.hostcommon.proxy.common.applog.AppLogCompat
import com.veldavia.builddependencies.dependency.ServiceManager
import com.veldavia.builddependencies.util.ImportantLog
import java.lang.ref.WeakReference

class PluginLoadHelper(listener: PluginStateListener) : WeakHandler.IHandler,
    XGPluginHelper.PluginFirstInstallListener {

    interface PluginStateListener {
        fun onLoadFailure()
        fun onLoadSuccess()
        fun onFirstRetry()
    }

    private var retryCount = 0
    private var handler: WeakHandler? = WeakHandler(this)
    /**
     * If the listener is collected, checks return without scheduling more polls and install
     * results are dropped.
     */
    private var listenerRef: WeakReference<PluginStateListener>? = WeakReference(listener)

    fun start() {
        checkPluginState()
    }

    fun isPluginMissing(): Boolean {
        return !Mira.isPluginInstalled("com.alvabex.tv.plugin")
    }

    private fun checkPluginState() {
        // Clears a queued poll so calling start() during polling does not leave two running.
        this.handler?.removeMessages(1)
        val installed = Mira.isPluginInstalled("com.alvabex.tv.plugin")
        val listener = listenerRef?.get() ?: return
        if (ServiceManager.getService(IPluginService::class.java) == null) {
            // When the plugin is missing and enterPluginViaResult is off, the first check falls
            // through to polling.
            if (this.retryCount == 0) {
                listener.onFirstRetry()
                if (installed) {
                    XGPluginHelper.registerPluginLoadResult(PluginLoadCallback(listener))
                    return
                } else if (AppSettings.getInstance().enterPluginViaResult.enable()) {
                    XGPluginHelper.registerPluginFirstInstallResult(this)
                    return
                }
            }

            if (this.retryCount < 8) {
                this.retryCount += 1
                // Poll n waits n*n*100 ms, 100 ms for the first up to 6400 ms for the eighth.
                this.handler?.sendEmptyMessageDelayed(1, (this.retryCount * this.retryCount * 100).toLong())

                if (this.retryCount == 6) {
                    ToastHelper.showToast(BaseApplication.getInst(), R.string.plugin_loading_retry, 3500)
                }

            } else {
                // Reached on the check after the eighth poll.
                AppLogCompat.onEventV3("plugin_error")
                ImportantLog.d("xg_plugin", "enter plugin failed")
                listener.onLoadFailure()
            }
        } else {
            ImportantLog.d("xg_plugin", "enter plugin success,count: " + this.retryCount)
            listener.onLoadSuccess()
        }

    }


    /**
     * Success here rests on the install result alone, without checking for IPluginService.
     */
    override fun onPluginFirstInstallResult(packageName: String?, isInstall: Boolean) {
        if ("com.alvabex.tv.plugin" != packageName) {
            return
        }
        XGPluginHelper.unRegisterPluginFirstInstallResult(this)
        // The front of the main queue delivers the result before other pending main-thread work.
        MainThreadHandler.getMainHandler().postAtFrontOfQueue(Runnable {
            ImportantLog.d("xg_plugin", "enter plugin: " + isInstall)
            val listener = listenerRef?.get() ?: return@Runnable
            if (isInstall) {
                listener.onLoadSuccess()
            } else {
                listener.onLoadFailure()
            }
        })
    }

    override fun handleMsg(msg: Message?) {
        val what = msg?.what ?: return
        if (what == 1) {
            checkPluginState()
        }
    }

    /**
     * Holds the listener strongly until this package's load is reported, then unregisters itself.
     */
    class PluginLoadCallback internal constructor(private val listener: PluginStateListener) :
        XGPluginHelper.PluginLoadListener {

        override fun onPluginLoaded(packageName: String) {
            if (packageName == "com.alvabex.tv.plugin") {
                XGPluginHelper.unRegisterPluginLoadResult(this)
                listener.onLoadSuccess()
            }
        }
    }
}
