/*
 * Drives PluginLoadHelper and PendingPluginHelperHost406 against a local plugin config server.
 * Listener callbacks are recorded in order as strings, so each test compares the exact sequence. A
 * network interceptor swaps the placeholder API host for the stub server, and it can block
 * requests on a latch to stall the network. Time is advanced by idling Robolectric's main looper
 * for exact durations, so retry schedules and timeouts are checked to the millisecond. Tear-down
 * restores the settings flags, the device id and the service registration that tests change.
 */
package com.alvabex.android.tv.service.launch;

import android.os.Looper;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.plugin.PluginsTestSupport;
import com.alvabex.android.common.businesslib.plugin.XGPluginHelper;
import com.alvabex.android.tv.hostbase.service.IPluginService;
import com.alvabex.stubserver.PluginConfigServer;
import com.bytedance.mira.plugin.PluginManager;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.veldavia.builddependencies.dependency.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginsLoadHelperTest {
    /**
     * A copy-on-write list, because callbacks may come from network threads while the test reads
     * toString.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private PluginConfigServer server;
    private Interceptor route;
    /**
     * Single-use latch that blocks held requests. tearDown counts it down so no request thread
     * stays blocked after a test.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Volatile because the interceptor reads it on network threads.
     */
    private volatile boolean hold;

    /**
     * Both listeners write the same tokens, so expected strings read the same for both helpers.
     */
    private final PluginLoadHelper.PluginStateListener stateListener = new PluginLoadHelper.PluginStateListener() {
        public void onLoadFailure() { calls.add("failure"); }
        public void onLoadSuccess() { calls.add("success"); }
        public void onFirstRetry() { calls.add("firstRetry"); }
    };
    private final PendingPluginHelperHost406.IListener pendingListener = new PendingPluginHelperHost406.IListener() {
        public void onFirstRetry() { calls.add("firstRetry"); }
        public void onLoadSuccess() { calls.add("success"); }
        public void onLoadFailure() { calls.add("failure"); }
    };

    @Before
    public void setUp() throws Exception {
        // Removes any IPluginService left by an earlier test, so the helper has to wait for a
        // fresh registration.
        ServiceManager.unregisterService(IPluginService.class);
        // Offers com.alvabex.tv.cast at version 3, the package that the pending-plugin tests
        // install.
        server = new PluginConfigServer().offer(PluginConfigServer.buildPackage("com.alvabex.tv.cast", 3)).start();
        route = chain -> {
            if (hold) {
                release.await();
            }
            Request r = chain.request();
            // Only the host prefix is swapped; path and query pass through unchanged to the stub
            // server.
            return chain.proceed(r.newBuilder().url(r.getUrl().replace("https://api.example", "http://" + server.hostAndPort())).build());
        };
        RetrofitUtils.addInterceptor(route);
        AppSettings.getInstance().interceptCdnHost.set(0);
    }

    @After
    public void tearDown() throws Exception {
        release.countDown();
        RetrofitUtils.removeInterceptor(route);
        PluginsTestSupport.setDeviceId("");
        ServiceManager.unregisterService(IPluginService.class);
        AppSettings.getInstance().interceptCdnHost.set(1);
        AppSettings.getInstance().enterPluginViaResult.set(1);
        server.shutdown();
    }

    @Test
    public void waitsForPluginServiceAndReportsSuccess() throws Exception {
        // With the flag at 0 the helper retries on its own schedule. At 1, as
        // failedFirstInstallReportsFailure shows, it reacts to onPluginFirstInstallResult instead.
        AppSettings.getInstance().enterPluginViaResult.set(0);
        PluginLoadHelper helper = new PluginLoadHelper(stateListener);
        helper.start();
        // firstRetry is reported inside start itself, before the looper runs anything.
        assertEquals("[firstRetry]", calls.toString());
        PluginManager.getInstance().asyncInstall(PluginsTestSupport.putPackage("tv.apk",
                PluginConfigServer.buildPackage(XGPluginHelper.PLUGIN_BASE, 1)));
        // Blocks until installing the base plugin registers the plugin service.
        PluginsTestSupport.waitFor(() -> ServiceManager.getService(IPluginService.class) != null);
        // Idling 21 s covers the whole retry schedule, which ends at 20.4 s, so a pending retry
        // finds the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("[firstRetry, success]", calls.toString());
    }

    @Test
    public void showsRetryToastAtTrySixAndFailsAfterEightTries() {
        AppSettings.getInstance().enterPluginViaResult.set(0);
        PluginLoadHelper helper = new PluginLoadHelper(stateListener);
        helper.start();
        // tries at 0, 100, 500, 1400, 3000 ms; the sixth at 5500 ms shows the toast
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5499));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // String.valueOf because the toast text comes back as a CharSequence.
        assertEquals(BaseApplication.getInst().getString(0x7f0a006e), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Moves the clock to 20399 ms, just before the last try at 20400 ms. With no service, the
        // next millisecond fires that try and reports failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20400 - 5500 - 1));
        assertEquals("[firstRetry]", calls.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[firstRetry, failure]", calls.toString());
    }

    @Test
    public void failedFirstInstallReportsFailure() {
        AppSettings.getInstance().enterPluginViaResult.set(1);
        PluginLoadHelper helper = new PluginLoadHelper(stateListener);
        helper.start();
        // A false first-install result for the base plugin ends loading, and idling runs the
        // posted failure callback.
        helper.onPluginFirstInstallResult(XGPluginHelper.PLUGIN_BASE, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[firstRetry, failure]", calls.toString());
    }

    @Test
    public void pendingPluginInstallsThroughMorpheusAndReportsSuccessOnce() throws Exception {
        // The pending helper needs a device id. Without one, as the next test shows, it fails
        // without asking the config server.
        PluginsTestSupport.setDeviceId("1234567");
        new PendingPluginHelperHost406("com.alvabex.tv.cast", pendingListener).enter();
        PluginsTestSupport.waitFor(() -> calls.contains("success"));
        // Idles past the 30 s timeout to show that a success is not followed by a late failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("[firstRetry, success]", calls.toString());
    }

    @Test
    public void pendingPluginWithoutDeviceIdFailsAtOnce() {
        new PendingPluginHelperHost406("com.alvabex.tv.cast", pendingListener).enter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("[failure]", calls.toString());
        // No config request at all: the failure comes before any network call.
        assertEquals(0, server.configRequests().size());
    }

    @Test
    public void pendingPluginTimesOutAfter30sAndIgnoresLaterResults() throws Exception {
        PluginsTestSupport.setDeviceId("1234567");
        // Every request now blocks on the latch, so the install cannot finish before the 30 s
        // timeout.
        hold = true;
        new PendingPluginHelperHost406("com.alvabex.tv.cast", pendingListener).enter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29999));
        assertEquals("[firstRetry]", calls.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[firstRetry, failure]", calls.toString());
        // Releasing lets the stalled request complete and install the plugin. The unchanged
        // sequence afterwards shows results after the timeout are dropped.
        release.countDown();
        PluginsTestSupport.waitFor(() -> com.bytedance.mira.Mira.isPluginInstalled("com.alvabex.tv.cast"));
        assertEquals("[firstRetry, failure]", calls.toString());
    }
}
