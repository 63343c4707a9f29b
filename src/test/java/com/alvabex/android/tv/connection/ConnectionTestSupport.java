/*
 * Helpers shared by the connection tests. They start a LongConnectionServer, point the app's web
 * socket host at it, and wait on handshakes, connected state and received frames. Every wait has a
 * 5 s limit and runs the Robolectric main looper, so callbacks posted to the main thread get to
 * run.
 */
package com.alvabex.android.tv.connection;

import android.os.Looper;

import com.alvabex.android.common.businesslib.common.network.NetHostUtils;
import com.alvabex.stubserver.LongConnectionServer;
import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.ss.android.deviceregister.DeviceRegisterManager;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Points the app's long connection at a loopback server and waits on its events. */
final class ConnectionTestSupport {
    private ConnectionTestSupport() {
    }

    /** Starts a server, sets the device ids and the web socket host, and (re)connects the channel. */
    static LongConnectionServer startAndConnect() throws Exception {
        LongConnectionServer server = new LongConnectionServer().start();
        // The host is set before any reconnect, so the channel opens to this server.
        NetHostUtils.setWebSocketUrl("ws", server.host());
        // the reconnect below opens the channel to this server, so the ids' own reconnect is not wanted
        CastWsChannelSDKManager.INSTANCE.setPendingDependHostReconnect(false);
        DeviceRegisterManager.onRegistered("did-1", "iid-1");
        CastSyncSDKManager.init();
        CastWsChannelSDKManager.INSTANCE.reconnect();
        return server;
    }

    static RecordedRequest awaitConnected(LongConnectionServer server) throws Exception {
        // Blocks up to 5 s for the upgrade request; null means no connect attempt reached the
        // server.
        RecordedRequest handshake = server.takeHandshake(5000);
        assertNotNull("no handshake", handshake);
        // the server may still hold a socket the app has left, which would take a push meant for the current one
        await(() -> CastSyncSDKManager.INSTANCE.isConnected() && server.openSockets() == 1);
        return handshake;
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked after the condition, so a condition that is already true passes.
        // The 20 ms sleep between rounds gives other threads time to progress.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The next frame the server got that matches, skipping others (polls). */
    static WsChannelMsg takeFrame(LongConnectionServer server, Predicate<WsChannelMsg> match) throws Exception {
        WsChannelMsg msg;
        // Each take waits up to 5 s. Frames that don't match are consumed, so later calls never
        // see them.
        while ((msg = server.takeFrame(5000)) != null) {
            if (match.test(msg)) {
                return msg;
            }
        }
        fail("no matching frame");
        // Never reached, because fail throws; Java still requires a return statement.
        return null;
    }

    static Predicate<WsChannelMsg> frame(int service, int method, String payload) {
        // Payloads are compared as bytes in the default charset, the same way the tests build them
        // with getBytes().
        return m -> m.getService() == service && m.getMethod() == method
                && Arrays.equals(payload.getBytes(), m.getPayload());
    }
}
