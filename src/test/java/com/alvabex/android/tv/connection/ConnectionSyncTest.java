/*
 * Checks the sync layer carried on the long connection. Three listeners register for data, user
 * and device messages, and frames of service 20 reach them by method 1, 2 and 3. setUp connects to
 * a fresh LongConnectionServer, registers the listeners, then reconnects so that they see a
 * connect event, waiting for each handshake. The tests cover interception, disconnect notices, the
 * subscription poll sent on connect with device parameters, and sends through
 * ILongConnectionService before and after a dropped connection and a settings refresh.
 */
package com.alvabex.android.tv.connection;

import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.tv.connection.abs.ILongConnectionService;
import com.alvabex.android.tv.connection.listener.ILongConnectionCommonMessageListener;
import com.alvabex.stubserver.LongConnectionServer;
import com.veldavia.builddependencies.dependency.ServiceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import static com.alvabex.android.tv.connection.ConnectionTestSupport.await;
import static com.alvabex.android.tv.connection.ConnectionTestSupport.awaitConnected;
import static com.alvabex.android.tv.connection.ConnectionTestSupport.frame;
import static com.alvabex.android.tv.connection.ConnectionTestSupport.takeFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionSyncTest {
    private LongConnectionServer server;
    /**
     * One Listener per stream, so got and intercepted can be checked separately for each.
     */
    private final Listener cast = new Listener();
    private final Listener user = new Listener();
    private final Listener device = new Listener();

    @Before
    public void setUp() throws Exception {
        server = ConnectionTestSupport.startAndConnect();
        awaitConnected(server);
        CastSyncSDKManager.INSTANCE.startDataUpdateListener(cast);
        CastSyncSDKManager.INSTANCE.startUserMessageUpdateListener(user);
        CastSyncSDKManager.INSTANCE.startDeviceMessageUpdateListener(device);
        // Reconnecting after registration gives the listeners an onConnected call. awaitConnected
        // also waits until only the new socket is open.
        CastWsChannelSDKManager.INSTANCE.reconnect();
        awaitConnected(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void syncListenersGetPayloadsHonourInterceptorsAndHearConnection() throws Exception {
        await(() -> cast.connected.get() > 0);
        // "block" goes before "cast" on the same method. The intercept hook returns true for it,
        // so it lands in intercepted and never in got. Service 21 matches no listener.
        server.push(20, 1, "block".getBytes());
        server.push(21, 1, "other service".getBytes());
        server.push(20, 1, "cast".getBytes());
        server.push(20, 2, "user".getBytes());
        server.push(20, 3, "device".getBytes());
        // Each list must reach exactly one entry, so cast holding only "cast" shows that
        // interception kept "block" out.
        await(() -> cast.got.size() == 1 && user.got.size() == 1 && device.got.size() == 1);
        assertEquals(Arrays.asList("cast"), cast.got);
        assertEquals(Arrays.asList("block"), cast.intercepted);
        assertEquals(Arrays.asList("user"), user.got);
        assertEquals(Arrays.asList("device"), device.got);

        // The count is taken before the drop, so the wait looks for a new disconnect and not for
        // one left over from setUp's reconnect.
        int disconnects = cast.disconnected.get();
        server.dropAll();
        await(() -> cast.disconnected.get() > disconnects);
        assertFalse(CastSyncSDKManager.INSTANCE.isConnected());
    }

    @Test
    public void pendingSubscriptionsPollOnConnectWithCommonParams() throws Exception {
        // The predicate form of takeFrame discards frames until the first one on service 20,
        // method 2. Its payload must carry the registered device ids as query parameters.
        String params = new String(takeFrame(server, m -> m.getService() == 20 && m.getMethod() == 2).getPayload());
        assertTrue(params, params.contains("device_id=did-1"));
        assertTrue(params, params.contains("iid=iid-1"));
    }

    @Test
    public void serviceSendsMessagesAndReconnectsOnSettingsUpdateAfterDrop() throws Exception {
        ILongConnectionService service = ServiceManager.getService(ILongConnectionService.class);
        List<String> results = new CopyOnWriteArrayList<>();
        Function2<Boolean, String, Unit> callback = (ok, msg) -> {
            results.add(ok + ":" + msg);
            return Unit.INSTANCE;
        };
        // The callback runs once per send with a success flag and a message, so results records
        // the three outcomes in order.
        service.sendDeviceMsg("dev".getBytes(), callback);
        takeFrame(server, frame(20, 3, "dev"));

        server.dropAll();
        await(() -> !service.isConnected());
        // Sent while the connection is down, so the callback reports failure with the
        // not-connected message.
        service.sendUserMsg("lost".getBytes(), callback);

        // An empty settings update from the server is enough to bring the connection back after
        // the drop.
        AppSettings.getInstance().updateSettingsFromServer(new JSONObject());
        awaitConnected(server);
        service.sendUserMsg("u2".getBytes(), callback);
        takeFrame(server, frame(20, 2, "u2"));
        // Expected order: dev succeeded, lost failed while down, and u2 succeeded after the
        // reconnect.
        assertEquals(Arrays.asList("true:success", "false:long connection not connected", "true:success"), results);
    }

    /**
     * Counts connects and disconnects and keeps payloads as strings. Its collections are
     * thread-safe because the test reads them while messages arrive.
     */
    private static final class Listener implements ILongConnectionCommonMessageListener {
        final List<String> got = new CopyOnWriteArrayList<>();
        final List<String> intercepted = new CopyOnWriteArrayList<>();
        final AtomicInteger connected = new AtomicInteger();
        final AtomicInteger disconnected = new AtomicInteger();

        @Override
        public void onConnected() {
            connected.incrementAndGet();
        }

        @Override
        public void onReceiveMessage(byte[] protobufBytes) {
            got.add(new String(protobufBytes));
        }

        @Override
        public boolean onMessageIntercept(byte[] protobufBytes) {
            // Only the exact payload "block" is intercepted. Returning true keeps it from reaching
            // onReceiveMessage.
            String text = new String(protobufBytes);
            if (text.equals("block")) {
                intercepted.add(text);
                return true;
            }
            return false;
        }

        @Override
        public void onDisconnect() {
            disconnected.incrementAndGet();
        }
    }
}
