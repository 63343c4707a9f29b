/*
 * Starts the t/e_2 setup on top of CastWsChannelSDKManager and routes three subscriptions to
 * listeners. init runs initInternal once, which brings up the channel manager, passes a setting
 * built from LongConnectionConfig to t.a, and watches device config updates. tryStart waits until
 * the server device id and the install id are both non-empty, then starts exactly once. Each
 * start*Listener method stores its listener in a field and subscribes a command id with an
 * interceptor and a receiver that read that field when they run, so a later call replaces the
 * earlier listener.
 */
package com.alvabex.android.tv.connection

import android.text.TextUtils
import com.bytedance.common.utility.Logger
import com.bytedance.common.wschannel.app.OnMessageReceiveListener
import com.bytedance.common.wschannel.event.ConnectEvent
import com.bytedance.common.wschannel.event.ConnectionState
import com.bytedance.common.wschannel.model.WsChannelMsg
import com.bytedance.sync.e_2
import com.bytedance.sync.h
import com.bytedance.sync.interfaze.ISyncClient
import com.bytedance.sync.interfaze.k
import com.bytedance.sync.interfaze.l
import com.bytedance.sync.interfaze.m
import com.bytedance.sync.t
import com.alvabex.android.tv.connection.config.LongConnectionConfig
import com.alvabex.android.tv.connection.listener.ILongConnectionCommonMessageListener
import com.alvabex.hostcommon.proxy.utils.DebugUtils
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.alvabex.hostcommon.proxy.utils.ToastUtils
import com.ss.android.common.applog.NetUtil
import com.ss.android.common.applog.TeaAgent
import com.ss.android.deviceregister.DeviceRegisterManager
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

object CastSyncSDKManager {
    private const val TAG = "CastSyncSDKManager"
    /**
     * This is set before initInternal runs, so concurrent init calls run the setup at most once.
     */
    private val hasInit = AtomicBoolean(false)
    private val hasStart = AtomicBoolean(false)
    /**
     * Besides data messages, this listener also gets onConnected and onDisconnect from
     * ConnectionEventReceiver.
     */
    private var castMessageListener: ILongConnectionCommonMessageListener? = null
    private var mainUserMessageListener: ILongConnectionCommonMessageListener? = null
    private var mainDeviceMessageListener: ILongConnectionCommonMessageListener? = null

    @JvmStatic
    fun init() {
        try {
            // If initInternal throws, the exception is swallowed and both flags go back to false,
            // so a later init call retries the whole setup.
            if (hasInit.compareAndSet(false, true)) {
                initInternal()
            }
        } catch (e: Exception) {
            hasInit.compareAndSet(true, false)
            hasStart.compareAndSet(true, false)
        }
    }

    fun isConnected(): Boolean {
        return CastWsChannelSDKManager.isConnected()
    }

    /**
     * The channel manager is initialised before SyncChannelAdapter is handed over. The device
     * config listener is registered before the immediate tryStart, so ids already present start at
     * once and ids that arrive later start through the callbacks.
     */
    private fun initInternal() {
        CastWsChannelSDKManager.init()
        // A channel opened before the device register has the ids reconnects once they arrive (tryStart).
        CastWsChannelSDKManager.pendingDependHostReconnect =
                TextUtils.isEmpty(TeaAgent.getServerDeviceId()) || TextUtils.isEmpty(TeaAgent.getInstallId())
        // The setting is built from the LongConnectionConfig aid, channel id, monitor host and API
        // base URL, with the common params and the channel adapter attached.
        val setting =
                e_2.a(LongConnectionConfig.aid, 1, LongConnectionConfig.channelId)
                        .b(LongConnectionConfig.monitorHost)
                        .a(LongConnectionConfig.apiBaseUrl)
                        .a(CommonParamsProvider)
                        .a(SyncChannelAdapter())
                        .a();
        t.a(HostApplicationUtils.getApplication(), setting);
        DeviceRegisterManager.addOnDeviceConfigUpdateListener(deviceConfigListener)
        tryStart()
    }

    /**
     * All three callbacks ignore their arguments, including success=false, and just call tryStart,
     * which checks the ids itself.
     */
    private val deviceConfigListener: DeviceRegisterManager.OnDeviceConfigUpdateListener =
            object : DeviceRegisterManager.OnDeviceConfigUpdateListener {
                override fun onDidLoadLocally(success: Boolean) {
                    tryStart()
                }

                override fun onRemoteConfigUpdate(success: Boolean, changed: Boolean) {
                    tryStart()
                }

                override fun onDeviceRegistrationInfoChanged(deviceId: String?, installId: String?) {
                    tryStart()
                }

            }

    /**
     * Example: with did "42" and an empty install id, it returns and hasStart stays false. A later
     * callback with both ids set flips hasStart and calls t.a("42", install) once. After that,
     * calls do nothing, even if the ids change.
     */
    private fun tryStart() {
        val did = TeaAgent.getServerDeviceId()
        val install = TeaAgent.getInstallId()
        if (TextUtils.isEmpty(did) || TextUtils.isEmpty(install)) {
            return
        }
        if (hasStart.compareAndSet(false, true)) {
            t.a(did, install)
            CastWsChannelSDKManager.checkIfNeedReconnect()
        }
    }

    fun initSettingsObserver() {

    }

    fun startDataUpdateListener(castMessageListener: ILongConnectionCommonMessageListener?): ISyncClient {
        // A null listener makes the interceptor return false and the receiver drop messages.
        this.castMessageListener = castMessageListener
        val subscription = com.bytedance.sync.m.a(LongConnectionConfig.syncCmdId)
                .a(LongConnectionInterceptor())
                .a(CastSyncMessageReceiver)
                .a()
        return t.a(subscription)
    }

    private fun showDebugInfoIfNeed(intercept: Boolean, log: String) {
        // It logs only intercepted messages, and shows a toast only when debug mode is also on.
        if (intercept) {
            Logger.d(TAG, log)
        }
        if (intercept && DebugUtils.isDebugMode()) {
            ToastUtils.showCenterToast(HostApplicationUtils.getApplication(), log)
        }
    }

    fun startUserMessageUpdateListener(listener: ILongConnectionCommonMessageListener): ISyncClient {
        this.mainUserMessageListener = listener
        val subscription = com.bytedance.sync.m.a(LongConnectionConfig.ackCmdId)
                .a(UserMessageInterceptor())
                .a(UserSyncMessageReceiver)
                .a()
        return t.a(subscription)
    }

    fun startDeviceMessageUpdateListener(listener: ILongConnectionCommonMessageListener): ISyncClient {
        this.mainDeviceMessageListener = listener
        val subscription = com.bytedance.sync.m.a(LongConnectionConfig.pushCmdId)
                .a(DeviceMessageInterceptor())
                .a(DeviceSyncMessageReceiver)
                .a()
        return t.a(subscription)
    }

    /**
     * All three interceptors follow one pattern: with no listener, null == true is false, so the
     * data is not intercepted.
     */
    private class LongConnectionInterceptor : com.bytedance.sync.interfaze.h {
        override fun a(data: ByteArray): Boolean {
            val intercept = castMessageListener?.onMessageIntercept(data) == true
            showDebugInfoIfNeed(intercept, "投屏--长连接--触发拦截")
            return intercept
        }
    }

    private class UserMessageInterceptor : com.bytedance.sync.interfaze.h {
        override fun a(data: ByteArray): Boolean {
            val intercept = mainUserMessageListener?.onMessageIntercept(data) == true
            showDebugInfoIfNeed(intercept, "用户维度--长连接--触发拦截")
            return intercept
        }
    }

    private object UserSyncMessageReceiver : m {
        override fun a(syncData: ISyncClient.a?) {
            // With a null listener, the safe call skips its argument, so syncData!! is evaluated
            // only when a listener is set.
            mainUserMessageListener?.onReceiveMessage(syncData!!.a)
        }
    }

    private class DeviceMessageInterceptor : com.bytedance.sync.interfaze.h {
        override fun a(data: ByteArray): Boolean {
            val intercept = mainDeviceMessageListener?.onMessageIntercept(data) == true
            showDebugInfoIfNeed(intercept, "设备维度--长连接--触发拦截")
            return intercept
        }
    }

    private object DeviceSyncMessageReceiver : m {
        override fun a(syncData: ISyncClient.a?) {
            mainDeviceMessageListener?.onReceiveMessage(syncData!!.a)
        }
    }

    private object CastSyncMessageReceiver : m {
        override fun a(syncData: ISyncClient.a?) {
            castMessageListener?.onReceiveMessage(syncData!!.a)
        }
    }

    /**
     * It bridges the three a overrides to CastWsChannelSDKManager: sending a message, reporting
     * the connected state, and registering a receiver wrapped in ConnectionEventReceiver.
     */
    private class SyncChannelAdapter : k {
        override fun a(message: WsChannelMsg) {
            CastWsChannelSDKManager.sendMessage(message)
        }

        override fun a(): Boolean {
            return CastWsChannelSDKManager.isConnected()
        }

        override fun a(receiver: l) {
            CastWsChannelSDKManager.registerMsgReceiveListener(ConnectionEventReceiver(receiver))
        }

        private class ConnectionEventReceiver(private val syncListener: l) :
                    OnMessageReceiveListener {
                override fun onReceiveMsg(wsChannelMsg: WsChannelMsg?) {
                    // Incoming channel messages go to t.a, not to syncListener.
                    t.a(wsChannelMsg)
                }

                override fun onReceiveConnectEvent(
                        connectEvent: ConnectEvent?,
                        json: JSONObject?
                ) {
                    // The sync listener sees every event first. Then CONNECTED calls onConnected,
                    // and any other state, including a null event, calls onDisconnect.
                    syncListener.a(connectEvent)
                    when (connectEvent?.connectionState) {
                        ConnectionState.CONNECTED -> {
                            castMessageListener?.onConnected()
                        }
                        else -> {
                            castMessageListener?.onDisconnect()
                        }
                    }
                }
            }

    }

    private object CommonParamsProvider : h {
        /**
         * It builds a new map on each call, filled by NetUtil.putCommonParams.
         */
        override fun a(): MutableMap<String, String> {
            val commonParams = mutableMapOf<String, String>()
            NetUtil.putCommonParams(commonParams, true);
            return commonParams
        }
    }
}
