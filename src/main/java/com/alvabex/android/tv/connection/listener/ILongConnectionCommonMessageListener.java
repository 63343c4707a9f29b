/*
 * Long-connection callbacks: connect and disconnect, raw protobuf delivery, and whether a push
 * needs the middle layer.
 */
package com.alvabex.android.tv.connection.listener;

public interface ILongConnectionCommonMessageListener {

    void onConnected();

    void onReceiveMessage(byte[] protobufBytes);

    /**
     * PUSH消息是否需要中间层处理
     */
    boolean onMessageIntercept(byte[] protobufBytes);

    /**
     * 当长连接断开
     */
    void onDisconnect();
}
