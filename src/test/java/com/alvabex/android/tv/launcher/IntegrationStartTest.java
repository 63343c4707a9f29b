/*
 * Drives one full start of MainActivity against a loopback plug-in server, with the real start
 * code doing the work. setUp makes a new-user start, starts the server, routes the plug-in host to
 * it with a Retrofit interceptor and turns interceptCdnHost off. tearDown undoes each of these,
 * and clears the device ids, so the tests that follow start clean. The test checks the launch work
 * the host holds back at three points: at registration, when the base plug-in is installed, and
 * when consent is given.
 */
package com.alvabex.android.tv.launcher;

import android.view.KeyEvent;

import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.network.NetHostUtils;
import com.alvabex.android.common.businesslib.plugin.PluginsTestSupport;
import com.alvabex.android.common.businesslib.plugin.XGPluginHelper;
import com.alvabex.android.privacy.HomeTestSupport;
import com.alvabex.android.tv.module.home.view.MainActivity;
import com.alvabex.hostcommon.proxy.utils.LaunchUtils;
import com.alvabex.stubserver.LongConnectionServer;
import com.alvabex.stubserver.PluginConfigServer;
import com.bytedance.mira.Mira;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.applog.AppLog;
import com.ss.android.deviceregister.DeviceRegisterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start's joins, through the app's own start: once the device is registered, after the first screen
 * is up, the base plug-in comes from the plug-in server and the long connection gets the ids; after
 * consent the plug-in takes over the home screen and finishes the main launch, so the launch work the
 * host holds back runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class IntegrationStartTest {
    private PluginConfigServer plugins;
    private Interceptor route;

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.newUserStart();
        plugins = new PluginConfigServer().start();
        // the test's routing of the plug-in server's host to the loopback server
        route = chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().getUrl().replace("https://api.example", "http://" + plugins.hostAndPort())).build());
        RetrofitUtils.addInterceptor(route);
        // Set back to 1 in tearDown, as is every other global change made here.
        AppSettings.getInstance().interceptCdnHost.set(0);
    }

    @After
    public void tearDown() throws Exception {
        RetrofitUtils.removeInterceptor(route);
        AppSettings.getInstance().interceptCdnHost.set(1);
        AppLog.setDeviceIds("", "");
        plugins.shutdown();
    }

    @Test
    public void deviceRegisteredAfterTheFirstScreenGetsThePluginWhichTakesOverAfterConsentAndFinishesTheLaunch() throws Exception {
        LongConnectionServer longConnection = new LongConnectionServer().start();
        NetHostUtils.setWebSocketUrl("ws", longConnection.host());
        // A one-element array, so the lambda can set the flag while the test reads it.
        final boolean[] heldBack = new boolean[1];
        // The task is queued before the activity starts, so it can run only when the main launch
        // is marked finished.
        LaunchUtils.runTaskAfterLaunchFinished(() -> heldBack[0] = true);
        Robolectric.buildActivity(MainActivity.class).setup();
        HomeTestSupport.idle(0);
        // The ids arrive only after the first screen is up, the order the class comment describes.
        DeviceRegisterManager.onRegistered("1234567890", "9876543210");
        PluginsTestSupport.waitFor(() -> Mira.isPluginInstalled(XGPluginHelper.PLUGIN_BASE));
        // The base plug-in is installed by now, yet the queued task has not run, because the main
        // launch waits for consent.
        assertFalse("held back until the plug-in takes over", heldBack[0]);
        // the channel opened at the boot, without the ids, gets them
        HttpUrl handshake = longConnection.takeHandshake(5000).getRequestUrl();
        assertEquals("1234567890", handshake.queryParameter("device_id"));
        assertEquals("9876543210", handshake.queryParameter("install_id"));
        longConnection.shutdown();

        // The center key on the consent dialog gives consent, after which the plug-in finishes the
        // main launch and the queued task runs.
        HomeTestSupport.press(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_DPAD_CENTER);
        PluginsTestSupport.waitFor(() -> heldBack[0]);
        assertTrue(LaunchUtils.isMainLaunchFinished());
        // At least one config request reached the loopback server, so the plug-in came through the
        // rewritten route.
        assertFalse(plugins.configRequests().isEmpty());
    }
}
