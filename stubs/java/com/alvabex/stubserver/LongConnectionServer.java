// Stand-in for the maker's long-connection (frontier) endpoint: a loopback WebSocket server. It keeps (and
// prints) each handshake request (ids in the query, headers, cookie) and each frame a client sends, and
// pushes frames to the open sockets. Frames use the WsChannelMsg stand-in's format. The stored web socket host
// (NetHostUtils.setWebSocketUrl("ws", host())) points the app at it.
package com.alvabex.stubserver;

import com.bytedance.common.wschannel.model.WsChannelMsg;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

public class LongConnectionServer {
    public static final String PATH = "/ws/v2";

    private final MockWebServer server = new MockWebServer();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private final BlockingQueue<RecordedRequest> handshakes = new LinkedBlockingQueue<>();
    private final BlockingQueue<WsChannelMsg> received = new LinkedBlockingQueue<>();

    public LongConnectionServer start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getRequestUrl() == null || !PATH.equals(request.getRequestUrl().encodedPath())) {
                    return new MockResponse().setResponseCode(404);
                }
                handshakes.add(request);
                System.out.println("[long-connection] handshake " + request.getRequestUrl().query());
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        sockets.add(webSocket);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        WsChannelMsg msg = WsChannelMsg.fromFrame(1, bytes.toByteArray());
                        if (msg != null) {
                            received.add(msg);
                        }
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        sockets.remove(webSocket);
                        webSocket.close(code, reason);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        sockets.remove(webSocket);
                    }
                });
            }
        });
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
        return this;
    }

    /** host:port of the endpoint, for NetHostUtils.setWebSocketUrl("ws", host()). */
    public String host() {
        return server.getHostName() + ":" + server.getPort();
    }

    /** ws:// URL of the endpoint. */
    public String url() {
        return "ws://" + host() + PATH;
    }

    /** Next handshake request, or null after the timeout. */
    public RecordedRequest takeHandshake(long timeoutMs) throws InterruptedException {
        return handshakes.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Next frame a client sent, or null after the timeout. */
    public WsChannelMsg takeFrame(long timeoutMs) throws InterruptedException {
        return received.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public int openSockets() {
        return sockets.size();
    }

    /** Sends a frame to every open socket; false if none is open. */
    public boolean push(int service, int method, byte[] payload) {
        byte[] frame = new WsChannelMsg(1, service, method, payload).toFrame();
        boolean sent = false;
        for (WebSocket socket : sockets) {
            sent |= socket.send(ByteString.of(frame));
        }
        return sent;
    }

    /** Closes every open socket from the server side. */
    public void dropAll() {
        for (WebSocket socket : sockets) {
            socket.close(1001, "going away");
        }
        sockets.clear();
    }

    public void shutdown() throws IOException {
        dropAll();
        server.shutdown();
    }
}
