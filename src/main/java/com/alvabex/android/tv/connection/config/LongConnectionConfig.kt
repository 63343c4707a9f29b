/*
 * Constants and computed URLs for the long connection. The URL and host properties are getters, so
 * every read asks the host utilities again and picks up host changes made at runtime.
 */
package com.alvabex.android.tv.connection.config

import com.alvabex.android.common.businesslib.common.network.NetHostUtils
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.alvabex.hostcommon.proxy.utils.NetHostProxyUtils

/**
 * Where the long connection goes and the ids it uses. The WebSocket goes to the web socket host
 * (the channel's, or the one stored by NetHostUtils.setWebSocketUrl with its schema, wss if none);
 * the sync SDK's endpoints follow the API host.
 */
object LongConnectionConfig {
    /**
     * Appended to the WebSocket host to form webSocketUrl.
     */
    const val PATH = "/ws/v2"

    /** No long-connection app key is issued to this build; the channel sends an empty one. */
    const val appKey = ""

    /** The product id (FPID) the channel presents. */
    const val fpid = 1

    /** The sync service: sync frames on the channel carry it as their service id. */
    const val channelId = 20

    /** Command ids of the three sync subscriptions: cast data, user messages, device messages. */
    const val syncCmdId = 1
    const val ackCmdId = 2
    const val pushCmdId = 3

    val aid: Int
        get() = HostApplicationUtils.getAid()

    val webSocketUrl: String
        get() = "${NetHostUtils.getWebSocketSchema() ?: "wss"}://${NetHostProxyUtils.getWebSocketHost()}$PATH"

    /**
     * Always https, whatever schema the WebSocket uses.
     */
    val apiBaseUrl: String
        get() = "https://${NetHostProxyUtils.getHost()}"

    /**
     * The bare host with no scheme, unlike apiBaseUrl.
     */
    val monitorHost: String
        get() = NetHostProxyUtils.getHost()
}
