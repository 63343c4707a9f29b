/*
 * Receives every callback for the manager's channel and ignores any that are not for channel 1.
 * Connect outcomes feed the manager's timing event, and on the test channel each state change is
 * logged and toasted. Messages go first to FrontierMessageManager, then events and messages go to
 * the optional external listener.
 */
package com.alvabex.android.tv.connection

import android.widget.Toast

import com.bytedance.common.utility.Logger
import com.bytedance.common.wschannel.app.OnMessageReceiveListener
import com.bytedance.common.wschannel.event.ConnectEvent
import com.bytedance.common.wschannel.event.ConnectionState
import com.bytedance.common.wschannel.model.WsChannelMsg
import com.alvabex.hostcommon.proxy.utils.DebugUtils
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils

import org.json.JSONObject

class ChannelMessageListener internal constructor() : OnMessageReceiveListener {

    override fun onReceiveConnectEvent(event: ConnectEvent?, data: JSONObject?) {
        // Null events are ignored and are not forwarded.
        event ?: return
        if (event.mChannelId != 1) {
            return
        }
        // Both CONNECTED and CONNECT_FAILED report the cost on every channel, but the manager logs
        // only the first of them.
        if (event.connectionState == ConnectionState.CONNECTED || event.connectionState == ConnectionState.CONNECT_FAILED) {
            CastWsChannelSDKManager.onEventV3(event.connectionState.name)
        }
        if (DebugUtils.isTestChannel()) {
            // The when expression yields the text that is both logged and shown in the toast.
            when (event.connectionState) {
                ConnectionState.CONNECTING -> {
                    "长连接连接中"
                }

                ConnectionState.CONNECTED -> {
                    "长连接已连接"
                }

                ConnectionState.CONNECT_FAILED -> {
                    "长连接连接失败, $data"
                }

                ConnectionState.CONNECT_CLOSED -> {
                    "长连接已关闭"
                }

                else -> {
                    "unknown"
                }
            }.also {
                Logger.d("CastWsChannelSDKManager", it)
                Toast.makeText(HostApplicationUtils.getApplication(), it, Toast.LENGTH_SHORT).show()
            }
        }
        // This forwards only after the internal reporting and debug handling.
        CastWsChannelSDKManager.messageReceiveListener?.onReceiveConnectEvent(event, data)
    }

    override fun onReceiveMsg(msg: WsChannelMsg?) {
        msg ?: return
        if (msg.channelId != 1) {
            return
        }
        // The dispatch result is ignored, so the external listener receives every channel-1
        // message, whether or not it was handled.
        FrontierMessageManager.dispatch(msg)
        CastWsChannelSDKManager.messageReceiveListener?.onReceiveMsg(msg)
    }
}
