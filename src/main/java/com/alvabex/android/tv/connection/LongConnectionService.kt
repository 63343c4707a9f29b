/*
 * Sends protobuf payloads over the WebSocket channel through CastWsChannelSDKManager, and takes
 * the connection state from CastSyncSDKManager. Each send checks the connection first and reports
 * the outcome to the callback on the calling thread before returning. makeSureConnected is the way
 * to bring the link up before sending, because send itself never reconnects.
 */
package com.alvabex.android.tv.connection

import android.app.Application
import com.bytedance.common.wschannel.model.WsChannelMsg
import com.alvabex.android.tv.connection.abs.ILongConnectionService
import com.alvabex.android.tv.connection.config.LongConnectionConfig
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.veldavia.builddependencies.dependency.IServiceFactory

/**
 * The long-connection service behind ILongConnectionService. Device and user messages go up the
 * channel as sync frames under the device and user command ids.
 */
class LongConnectionService : ILongConnectionService {

    override fun isSupportLongConnection(): Boolean = HostApplicationUtils.isSupportLongConnection()

    override fun sendDeviceMsg(protobufBytes: ByteArray, callback: Function2<Boolean, String, Unit>) {
        // Device messages go under pushCmdId (3) and user messages under ackCmdId (2); syncCmdId
        // is not used for sending here.
        send(LongConnectionConfig.pushCmdId, protobufBytes, callback)
    }

    override fun sendUserMsg(protobufBytes: ByteArray, callback: Function2<Boolean, String, Unit>) {
        send(LongConnectionConfig.ackCmdId, protobufBytes, callback)
    }

    /** Starts the stack if it is not running, and opens the channel again if it is not connected. */
    override fun makeSureConnected() {
        CastSyncSDKManager.init()
        if (!CastSyncSDKManager.isConnected()) {
            CastWsChannelSDKManager.reconnect()
        }
    }

    override fun isConnected(): Boolean = CastSyncSDKManager.isConnected()

    private fun send(cmdId: Int, bytes: ByteArray, callback: Function2<Boolean, String, Unit>) {
        if (!isConnected()) {
            // When disconnected nothing is sent or queued; the caller gets false with this text
            // and must reconnect and send again.
            callback.invoke(false, "long connection not connected")
            return
        }
        CastWsChannelSDKManager.sendMessage(WsChannelMsg(1, LongConnectionConfig.channelId, cmdId, bytes))
        // Reported as true as soon as sendMessage returns; nothing here waits for delivery.
        callback.invoke(true, "success")
    }
}

class LongConnectionServiceFactory : IServiceFactory<ILongConnectionService> {
    override fun newService(application: Application?): ILongConnectionService = LongConnectionService()
}
