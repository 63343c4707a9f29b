/*
 * Contract for sending protobuf bytes as device or user messages, each result reported through a
 * Boolean-and-String callback, plus connection checks.
 */
package com.alvabex.android.tv.connection.abs;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public interface ILongConnectionService extends ILongConnectionServiceSupport {

    void sendDeviceMsg(byte[] protobufBytes, Function2<? super Boolean, ? super String, Unit> callback);

    void sendUserMsg(byte[] protobufBytes, Function2<? super Boolean, ? super String, Unit> callback);

    void makeSureConnected();

    boolean isConnected();
}
