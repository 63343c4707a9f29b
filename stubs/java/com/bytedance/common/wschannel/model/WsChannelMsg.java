// Stand-in for the long-connection SDK's frame (com.bytedance.common.wschannel.model.WsChannelMsg): channel,
// service and method ids and a payload. On the wire (stand-in format) a binary WebSocket message holds
// service, method and payload; the channel is the socket's.
package com.bytedance.common.wschannel.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class WsChannelMsg {
    private final int channelId;
    private final int service;
    private final int method;
    private final byte[] payload;

    public WsChannelMsg(int channelId, int service, int method, byte[] payload) {
        this.channelId = channelId;
        this.service = service;
        this.method = method;
        this.payload = payload == null ? new byte[0] : payload;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getService() {
        return service;
    }

    public int getMethod() {
        return method;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] toFrame() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(service);
            out.writeInt(method);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a frame received on the given channel; null if it is not a frame. */
    public static WsChannelMsg fromFrame(int channelId, byte[] frame) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
            int service = in.readInt();
            int method = in.readInt();
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            return new WsChannelMsg(channelId, service, method, payload);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
