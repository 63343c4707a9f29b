// Stand-in for the long-connection SDK's channel (com.bytedance.common.wschannel.WsChannel): one WebSocket
// through OkHttp to the channel's first URL, with its ids as query parameters and its headers. Connect
// events and received frames go to the channel's listener on the main thread.
package com.bytedance.common.wschannel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.common.wschannel.app.OnMessageReceiveListener;
import com.bytedance.common.wschannel.event.ConnectEvent;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.bytedance.common.wschannel.model.WsChannelMsg;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WsChannel {
    private static final String TAG = "WsChannel";
    private static final OkHttpClient sClient = new OkHttpClient();

    /** Told whether a frame was handed to the socket. */
    public interface SendListener {
        void onSent(boolean sent);
    }

    private final OnMessageReceiveListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ChannelInfo info;
    private volatile WebSocket socket;
    private volatile boolean connected;

    WsChannel(ChannelInfo info, OnMessageReceiveListener listener) {
        this.info = info;
        this.listener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendMsg(WsChannelMsg msg, SendListener sendListener) {
        WebSocket ws = socket;
        boolean sent = msg != null && ws != null && connected && ws.send(ByteString.of(msg.toFrame()));
        if (sendListener != null) {
            sendListener.onSent(sent);
        }
    }

    /** Drops the current socket and connects again with the new ids, URLs and headers. */
    public void onParamChanged(ChannelInfo newInfo) {
        if (newInfo != null) {
            info = newInfo;
        }
        close();
        connect();
    }

    synchronized void close() {
        WebSocket ws = socket;
        socket = null;
        connected = false;
        if (ws != null) {
            ws.close(1000, "param changed");
        }
    }

    synchronized void connect() {
        ChannelInfo current = info;
        if (current.urls.isEmpty()) {
            throw new IllegalArgumentException("channel " + current.channelId + " has no url");
        }
        HttpUrl base = HttpUrl.get(current.urls.get(0).replaceFirst("^ws", "http"));
        HttpUrl url = base.newBuilder()
                .addQueryParameter("aid", String.valueOf(current.aid))
                .addQueryParameter("fpid", String.valueOf(current.fpid))
                .addQueryParameter("app_key", current.appKey == null ? "" : current.appKey)
                .addQueryParameter("device_id", current.deviceId == null ? "" : current.deviceId)
                .addQueryParameter("install_id", current.installId == null ? "" : current.installId)
                .addQueryParameter("version_code", String.valueOf(current.appVersion))
                .build();
        Request.Builder request = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : current.headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        report(ConnectionState.CONNECTING, null);
        socket = sClient.newWebSocket(request.build(), new Listener());
    }

    private void report(final ConnectionState state, final JSONObject data) {
        final ConnectEvent event = new ConnectEvent(info.channelId, state);
        mainHandler.post(() -> listener.onReceiveConnectEvent(event, data));
    }

    private final class Listener extends WebSocketListener {
        private boolean isCurrent(WebSocket webSocket) {
            // A socket dropped by onParamChanged reports nothing more.
            synchronized (WsChannel.this) {
                return socket == webSocket;
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (!isCurrent(webSocket)) return;
            connected = true;
            report(ConnectionState.CONNECTED, null);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (!isCurrent(webSocket)) return;
            final WsChannelMsg msg = WsChannelMsg.fromFrame(info.channelId, bytes.toByteArray());
            if (msg == null) {
                Log.w(TAG, "dropped a message that is not a frame");
                return;
            }
            mainHandler.post(() -> listener.onReceiveMsg(msg));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (!isCurrent(webSocket)) return;
            connected = false;
            report(ConnectionState.CONNECT_CLOSED, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (!isCurrent(webSocket)) return;
            connected = false;
            JSONObject data = new JSONObject();
            try {
                data.put("error", String.valueOf(t));
                data.put("code", response == null ? -1 : response.code());
            } catch (Exception ignored) {
            }
            report(ConnectionState.CONNECT_FAILED, data);
        }
    }
}
