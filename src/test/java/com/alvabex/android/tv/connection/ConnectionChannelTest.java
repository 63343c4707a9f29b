/*
 * Drives the app's web socket channel against a loopback LongConnectionServer and checks both what
 * goes over the wire and how the app reacts. setUp sets the build channel, stores a session cookie
 * for the net host and lets ConnectionTestSupport start the server and open the channel; tearDown
 * shuts the server down. The tests cover the handshake URL, headers and cookie, frames in both
 * directions, dispatch of pushed frames to frontier listeners keyed by service and method, which
 * connect results get logged, reconnects on changed device ids and the PPE headers. Logged events
 * are counted from the static AppLogNewUtils.sEvents list.
 */
package com.alvabex.android.tv.connection;

import android.webkit.CookieManager;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.network.BoeHelper;
import com.alvabex.android.common.businesslib.common.util.ConfigGate;
import com.alvabex.android.common.businesslib.common.util.DevUtils;
import com.alvabex.android.tv.connection.abs.IFrontierService;
import com.alvabex.android.tv.connection.listener.IFrontierListener;
import com.alvabex.hostcommon.proxy.utils.NetHostProxyUtils;
import com.alvabex.stubserver.LongConnectionServer;
import com.bytedance.common.wschannel.event.ConnectEvent;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.deviceregister.DeviceRegisterManager;
import com.veldavia.builddependencies.dependency.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import static com.alvabex.android.tv.connection.ConnectionTestSupport.await;
import static com.alvabex.android.tv.connection.ConnectionTestSupport.awaitConnected;
import static com.alvabex.android.tv.connection.ConnectionTestSupport.frame;
import static com.alvabex.android.tv.connection.ConnectionTestSupport.takeFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChannelTest {
    /**
     * Replaced in every setUp and shut down in tearDown, so each test talks to its own server.
     */
    private LongConnectionServer server;

    @Before
    public void setUp() throws Exception {
        BaseApplication.getInst().setChannel("local_test");
        // The cookie must be stored before startAndConnect, because the first handshake's Cookie
        // header is where the test looks for it.
        CookieManager.getInstance().setCookie(NetHostProxyUtils.getHost(), "sessionid=s1");
        server = ConnectionTestSupport.startAndConnect();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void channelConnectsWithIdsAndCookieAndCarriesFrames() throws Exception {
        // awaitConnected returns the upgrade request, so the path, query and headers are checked
        // exactly as the server received them.
        RecordedRequest handshake = awaitConnected(server);
        HttpUrl url = handshake.getRequestUrl();
        assertEquals("/ws/v2", url.encodedPath());
        assertEquals("did-1", url.queryParameter("device_id"));
        assertEquals("iid-1", url.queryParameter("install_id"));
        // The expected aid is read from the application rather than written as a literal, so the
        // check holds for whatever aid the build sets.
        assertEquals(String.valueOf(BaseApplication.getInst().getAid()), url.queryParameter("aid"));
        assertTrue(handshake.getHeader("Cookie").contains("sessionid=s1"));
        // await keeps running the main looper, which lets the toast posted there appear before its
        // text is compared.
        await(() -> "长连接已连接".equals(ShadowToast.getTextOfLatestToast()));

        CastWsChannelSDKManager.INSTANCE.sendMessage(new WsChannelMsg(1, 7, 8, "up".getBytes()));
        // takeFrame skips other frames until one with service 7, method 8 and payload "up"
        // arrives, and fails if the server's poll returns nothing.
        takeFrame(server, frame(7, 8, "up"));

        // only the first connect result since init is logged
        int logged = countEvents("long_connection");
        // The count is a bound here, and it is kept so that the reconnect below can be shown to
        // add no event.
        assertTrue(logged <= 1);
        CastWsChannelSDKManager.INSTANCE.reconnect();
        awaitConnected(server);
        await(() -> "长连接已连接".equals(ShadowToast.getTextOfLatestToast()));
        // Equal counts show that the second connect result produced no new long_connection event.
        assertEquals(logged, countEvents("long_connection"));
    }

    @Test
    public void connectCostIsLoggedOnAReleaseChannelToo() throws Exception {
        awaitConnected(server);
        // The channel is switched after connecting, so the failure event below is handled under
        // "local" rather than local_test.
        BaseApplication.getInst().setChannel("local");
        int logged = countEvents("long_connection");
        // startConnectTime is forced to 1 by reflection before the event is handled. The
        // CONNECT_FAILED event then goes straight to a new ChannelMessageListener, with no socket
        // involved.
        ReflectionHelpers.setStaticField(CastWsChannelSDKManager.class, "startConnectTime", 1L);
        new ChannelMessageListener().onReceiveConnectEvent(new ConnectEvent(1, ConnectionState.CONNECT_FAILED), null);
        // Exactly one more long_connection event, so the failure result is logged once.
        assertEquals(logged + 1, countEvents("long_connection"));
    }

    @Test
    public void pushedFrameReachesFrontierListenerOfItsServiceAndMethod() throws Exception {
        awaitConnected(server);
        IFrontierService frontier = ServiceManager.getService(IFrontierService.class);
        Recorder listener = new Recorder(7, 8);
        frontier.registerFrontierMessage(listener);

        // The method 9 frame is pushed first, so a single received frame carrying "hello" shows
        // that the method is part of the match.
        server.push(7, 9, "other".getBytes());
        server.push(7, 8, "hello".getBytes());
        await(() -> listener.got.size() == 1);
        assertEquals("hello", new String(listener.got.get(0).getPayload()));
        assertEquals(1, listener.got.get(0).getChannelId());

        // frames of another channel are not dispatched
        new ChannelMessageListener().onReceiveMsg(new WsChannelMsg(2, 7, 8, "x".getBytes()));
        assertEquals(1, listener.got.size());
        // unregistering drops whichever listener holds the key
        frontier.unregisterFrontierMessage(new Recorder(7, 8));
        // dispatch returns false when no listener takes the frame. A different Recorder with the
        // same key removed the registered one, so removal goes by key, not by identity.
        assertFalse(FrontierMessageManager.INSTANCE.dispatch(new WsChannelMsg(1, 7, 8, "y".getBytes())));
    }

    @Test
    public void checkIfNeedReconnectRebuildsChannelInfoOnlyWhenPending() throws Exception {
        awaitConnected(server);
        // New ids alone do not reopen the channel while nothing is pending, so no handshake
        // arrives within 300 ms.
        DeviceRegisterManager.onRegistered("did-2", "iid-2");
        CastWsChannelSDKManager.INSTANCE.checkIfNeedReconnect();
        assertNull(server.takeHandshake(300));

        // With the pending flag set, checkIfNeedReconnect reconnects with the new ids and clears
        // the flag, as the asserts below show.
        CastWsChannelSDKManager.INSTANCE.setPendingDependHostReconnect(true);
        CastWsChannelSDKManager.INSTANCE.checkIfNeedReconnect();
        RecordedRequest handshake = awaitConnected(server);
        assertEquals("did-2", handshake.getRequestUrl().queryParameter("device_id"));
        assertEquals("iid-2", handshake.getRequestUrl().queryParameter("install_id"));
        assertFalse(CastWsChannelSDKManager.INSTANCE.getPendingDependHostReconnect());
    }

    @Test
    public void ppeSendsEnvAndPpeHeadersButNotBoe() throws Exception {
        awaitConnected(server);
        ConfigGate.init();
        DevUtils.getInstance().getSharedPreferences().edit().putString("key_tt_env", "ppe_lane").commit();
        BoeHelper.setPpeOpen(true);
        // The finally block resets the preference, the PPE switch, the channel and ConfigGate, so
        // the PPE state does not carry into later tests in the process.
        try {
            CastWsChannelSDKManager.INSTANCE.reconnect();
            RecordedRequest handshake = awaitConnected(server);
            assertEquals("ppe_lane", handshake.getHeader("X-TT-ENV"));
            assertEquals("1", handshake.getHeader("X-Use-Ppe"));
            // X-Use-Boe is absent because only PPE was switched on.
            assertNull(handshake.getHeader("X-Use-Boe"));
        } finally {
            BoeHelper.setPpeOpen(false);
            DevUtils.getInstance().getSharedPreferences().edit().remove("key_tt_env").commit();
            BaseApplication.getInst().setChannel("local");
            ConfigGate.init();
        }
    }

    /**
     * Counts matching names across the whole static list, so the tests compare two counts rather
     * than absolute values.
     */
    private static int countEvents(String name) {
        int n = 0;
        for (AppLogNewUtils.Event e : AppLogNewUtils.sEvents) {
            if (name.equals(e.name)) n++;
        }
        return n;
    }

    /**
     * Collects every frame it is given and reports each one as handled. The list is copy-on-write
     * because the test reads it while await polls.
     */
    private static final class Recorder implements IFrontierListener {
        final List<WsChannelMsg> got = new CopyOnWriteArrayList<>();
        private final Pair<Integer, Integer> key;

        Recorder(int service, int method) {
            key = new Pair<>(service, method);
        }

        @Override
        public boolean onReceiveNotifyMessage(WsChannelMsg msg) {
            got.add(msg);
            return true;
        }

        @Override
        public Pair<Integer, Integer> getKey() {
            return key;
        }
    }
}
