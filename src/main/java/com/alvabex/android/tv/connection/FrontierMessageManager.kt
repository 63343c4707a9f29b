/*
 * Routes channel messages to at most one listener per (service, method) pair, keyed by each
 * listener's getKey.
 */
package com.alvabex.android.tv.connection

import com.bytedance.common.wschannel.model.WsChannelMsg
import com.alvabex.android.tv.connection.listener.IFrontierListener

import java.util.HashMap

object FrontierMessageManager {

    /**
     * This is a plain HashMap with no synchronization, holding one listener per key.
     */
    private val listenerMap = HashMap<Pair<Int, Int>, IFrontierListener>()

    fun dispatch(msg: WsChannelMsg): Boolean {
        val key = msg.service to msg.method
        // Returns false when no listener is registered for the pair.
        return listenerMap[key]?.onReceiveNotifyMessage(msg) ?: false
    }

    fun registerFrontierMessage(listener: IFrontierListener) {
        // A listener with the same key replaces the previous one.
        listenerMap[listener.getKey()] = listener
    }
    fun unregisterFrontierMessage(listener: IFrontierListener){
        // Removal is by key, so it removes whichever listener currently holds that key.
        listenerMap.remove(listener.getKey())
    }
}
