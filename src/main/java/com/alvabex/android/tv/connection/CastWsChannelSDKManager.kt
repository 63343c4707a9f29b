/*
 * Sets up and holds one process-wide websocket channel, registered as channel id 1 through
 * WsChannelSdk2. init registers it at most once, with a ChannelInfo built from the connection
 * config, the host app's identity, environment headers and cookies. reconnect rebuilds the same
 * info and passes it to the live channel through onParamChanged. ChannelMessageListener calls
 * onEventV3 on connect outcomes to report the time since registration. sendMessage, isConnected
 * and reconnect do nothing useful until init has registered the channel.
 */
package com.alvabex.android.tv.connection

import android.os.SystemClock
import android.webkit.CookieManager

import com.bytedance.common.utility.Logger
import com.bytedance.common.utility.android.ManifestData
import com.bytedance.common.wschannel.ChannelInfo
import com.bytedance.common.wschannel.WsChannel
import com.bytedance.common.wschannel.WsChannelSdk2
import com.bytedance.common.wschannel.app.OnMessageReceiveListener
import com.bytedance.common.wschannel.model.WsChannelMsg
import com.alvabex.android.tv.connection.config.LongConnectionConfig
import com.alvabex.hostcommon.proxy.common.applog.AppLogCompat
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.alvabex.hostcommon.proxy.utils.NetHostProxyUtils
import com.alvabex.hostcommon.proxy.utils.XGBoeProxyHelper
import com.alvabex.jupiter.FeatureSwitch
import com.ss.android.common.applog.TeaAgent

import java.util.concurrent.atomic.AtomicBoolean

object CastWsChannelSDKManager {

    private const val TAG = "CastWsChannelSDKManager"

    private var wsChannel: WsChannel? = null

    /**
     * Makes sure registration runs at most once, unless that attempt throws.
     */
    private var hasInit = AtomicBoolean(false)

    /**
     * Zero means no measurement is pending; it is set at registration and cleared after the first
     * reported outcome.
     */
    private var startConnectTime = 0L

    /**
     * Holds a single slot, so a later registration replaces the earlier one;
     * ChannelMessageListener forwards to it after its own handling.
     */
    internal var messageReceiveListener: OnMessageReceiveListener? = null

    /**
     * Consumed and cleared by checkIfNeedReconnect.
     */
    public var pendingDependHostReconnect: Boolean = false

    fun init() {
        try {
            // compareAndSet lets only the first caller run initInternal, even with concurrent
            // calls.
            if (hasInit.compareAndSet(false, true)) {
                initInternal()
            }
        } catch (e: Exception) {
            // Resets the flag so a later init can retry; the exception still reaches the caller.
            hasInit.compareAndSet(true, false)
            throw e
        }
    }

    fun registerMsgReceiveListener(listener: OnMessageReceiveListener) {
        messageReceiveListener = listener
    }

    fun sendMessage(msg: WsChannelMsg) {
        // The message is silently dropped while the channel is not registered.
        wsChannel?.sendMsg(msg, null)
    }

    /**
     * Returns false while the channel is not registered.
     */
    fun isConnected() = wsChannel?.isConnected == true

    fun checkIfNeedReconnect() {
        Logger.d(
            TAG,
            "check if need reconnect after connect host，result：$pendingDependHostReconnect"
        )
        if (pendingDependHostReconnect) {
            // reconnect catches its own failures, so the flag is cleared whether or not it
            // succeeds.
            reconnect()
            pendingDependHostReconnect = false
        }
    }

    fun reconnect() {
        // Building the info reads the host and cookies; a failure is logged, not thrown, and a
        // null channel receives nothing.
        runCatching {
            val info = channelInfo()
            wsChannel?.onParamChanged(info)
        }.onFailure {
            Logger.e(TAG, "重连失败")
        }
    }

    private fun initInternal() {
        // The timestamp is taken before the info is built, so the reported cost includes that
        // work.
        startConnectTime = SystemClock.elapsedRealtime()
        val info = channelInfo()
        wsChannel = WsChannelSdk2.registerChannel(
            HostApplicationUtils.getApplication(),
            info,
            ChannelMessageListener()
        )
    }

    internal fun onEventV3(result: String) {
        // Example: registered at 1000 ms of elapsed time and CONNECTED at 1350 ms gives cost
        // "350". The reset then stops later events from being reported until the next
        // registration.
        if (startConnectTime > 0) {
            AppLogCompat.onEventV3(
                "long_connection",
                "result",
                result,
                "cost",
                (SystemClock.elapsedRealtime() - startConnectTime).toString()
            )
            startConnectTime = 0
        }
    }

    private fun updateVersionCode(): Int {
        // A negative value is treated as unknown and falls back to manifest metadata. If that read
        // fails, the negative value is returned.
        var versionCode = HostApplicationUtils.getUpdateVersionCode()
        if (versionCode < 0) {
            try {
                versionCode = ManifestData.getInt(HostApplicationUtils.getApplication(), "update_version_code")
            } catch (e: Exception) {
            }
        }
        return versionCode
    }

    // Reads the cookie under the manager's lock once when the switch is set, then clears the switch
    private fun getCookie(cookieManager: CookieManager, host: String?): String? {
        return if (FeatureSwitch.enabled) {
            synchronized(cookieManager) {
                val cookie = cookieManager.getCookie(host)
                FeatureSwitch.enabled = false
                cookie
            }
        } else cookieManager.getCookie(host)
    }

    private fun channelInfo(): ChannelInfo {
        // Channel id 1 matches the filters in ChannelMessageListener.
        val builder = ChannelInfo.Builder.create(1)
            .setAppKey(LongConnectionConfig.appKey)
            .setFPID(LongConnectionConfig.fpid)
            // 接入方的已有信息
            .setAid(HostApplicationUtils.getAid())
            .setAppVersion(updateVersionCode())
            .setDeviceId(HostApplicationUtils.getDeviceId())
            .setInstallId(TeaAgent.getInstallId())
            .urls(mutableListOf(LongConnectionConfig.webSocketUrl))
        // boe ppe处理
        val isUsePPE = XGBoeProxyHelper.isUsePPE()
        val isBoe = XGBoeProxyHelper.isEnabled()
        val env = XGBoeProxyHelper.getEnv()
        // X-TT-ENV is sent in either mode. PPE takes precedence: when both are on, only X-Use-Ppe
        // is added.
        if (isBoe || isUsePPE) {
            builder.header("X-TT-ENV", env)
            if (isUsePPE) {
                builder.header("X-Use-Ppe", "1")
                Logger.d(TAG, "使用ppe环境，泳道$env")
            } else {
                builder.header("X-Use-Boe", "1")
                Logger.d(TAG, "使用boe环境，泳道$env")
            }
        }
        Logger.d(TAG, "isPPE：$isUsePPE isBoe：$isBoe env：$env")
        // cookie处理
        runCatching {
            val cookie = getCookie(CookieManager.getInstance(), NetHostProxyUtils.getHost())
            // The header is set even when the cookie is null or empty.
            builder.header("Cookie", cookie)
            Logger.d(TAG, "cookie：${if (cookie.isNullOrEmpty()) "empty" else "set"}")
        }.onFailure {
            Logger.e(TAG, "获取Cookie失败", it)
        }
        return builder.builder()
    }
}
