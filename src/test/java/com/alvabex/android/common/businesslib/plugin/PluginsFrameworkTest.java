/*
 * Tests the plug-in framework setup that XGPluginHelper builds on Mira. It covers the parameters
 * built at launch, the base plug-in's receivers registered on the host, and installing and loading
 * a package on the main thread. It also covers the installed-version list, CDN rewriting of
 * plug-in config URLs, and how a plug-in error turns the skip settings off. Every test records
 * Mira's install and load callbacks in events, tagged with whether they ran on the main looper.
 * setUp and tearDown unregister IPluginService so each test starts without one, and tearDown puts
 * both skip settings back to 1.
 */
package com.alvabex.android.common.businesslib.plugin;

import android.content.Intent;
import android.os.Looper;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.tv.hostbase.service.IPluginService;
import com.alvabex.stubserver.PluginConfigServer;
import com.alvabex.tv.plugin.application.service.PluginService;
import com.bytedance.mira.Mira;
import com.bytedance.mira.MiraManager;
import com.bytedance.mira.MiraParam;
import com.bytedance.mira.MiraPluginEventListener;
import com.bytedance.mira.plugin.PluginManager;
import com.veldavia.builddependencies.dependency.ServiceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginsFrameworkTest {
    /**
     * A copy-on-write list, because callbacks may arrive on other threads while the test reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final MiraPluginEventListener recorder = new MiraPluginEventListener() {
        @Override
        public void onPluginInstallResult(String packageName, boolean success) {
            // The main= tag records whether the callback ran on the main looper, which the load
            // test asserts.
            events.add("install " + packageName + " " + success + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        public void onPluginLoaded(String packageName) {
            events.add("loaded " + packageName + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
        }
    };

    @Before
    public void setUp() {
        // Dropped first so the later check that PluginService is registered shows the load did it.
        ServiceManager.unregisterService(IPluginService.class);
        Mira.registerPluginEventListener(recorder);
    }

    @After
    public void tearDown() {
        Mira.unregisterPluginEventListener(recorder);
        ServiceManager.unregisterService(IPluginService.class);
        // Both skips go back to 1, since the error test turns them off.
        AppSettings.getInstance().skipCheckPluginAbi.set(1);
        AppSettings.getInstance().skipCheckInternalPluginSign.set(1);
    }

    @Test
    public void bootstrapBuildsParamStartsAndRegistersBaseReceivers() throws Exception {
        MiraParam param = MiraManager.getInstance().getParam();
        BaseApplication app = BaseApplication.getInst();
        assertTrue(param.mWithoutHookHostActivityRes.contains("com.bytedance.urgent.UrgentActivity"));
        // Two install threads and the hpplay process name, as the launch set them.
        assertEquals(2, param.mInstallThreads);
        assertEquals(app.getPackageName() + ":hpplay", param.mSupportPluginProcName);
        assertTrue(param.mEnableLightMira);
        // An identity check: Mira's context is the application instance itself.
        assertTrue(Mira.getAppContext() == app);

        // the base library plug-in, installed on an earlier run, declares a receiver the host lacks
        String receiver = "<receiver android:name=\"" + PluginsTestSupport.BaseReceiver.class.getName()
                + "\"><intent-filter><action android:name=\"com.xsg.tv.plugin.PING\"/></intent-filter></receiver>";
        // The receiver is declared only in the plug-in's manifest, for the PING action.
        File apk = PluginsTestSupport.putPackage("base.apk", PluginConfigServer.buildPackage("com.xsg.tv.plugin", 3, receiver));
        // syncInstall must return true, so the plug-in is installed before initOnCreate runs.
        assertTrue(PluginManager.getInstance().syncInstall(apk));
        // The static counter is reset so the wait counts only this broadcast.
        PluginsTestSupport.BaseReceiver.received = 0;
        XGPluginHelper.initOnCreate(false);
        app.sendBroadcast(new Intent("com.xsg.tv.plugin.PING"));
        // Receiving the broadcast shows that initOnCreate registered the plug-in's receiver with
        // the host.
        PluginsTestSupport.waitFor(() -> PluginsTestSupport.BaseReceiver.received == 1);
    }

    @Test
    public void packageInReachInstallsLoadsOnMainThreadAndRegistersPluginService() throws Exception {
        final List<String> loads = new CopyOnWriteArrayList<>();
        XGPluginHelper.PluginLoadListener listener = loads::add;
        // Unregistered in finally so the listener does not hear later tests.
        XGPluginHelper.registerPluginLoadResult(listener);
        try {
            // Putting the package in place and calling Mira.start is all the test does; no install
            // call is made.
            PluginsTestSupport.putPackage("tv.apk", PluginConfigServer.buildPackage(XGPluginHelper.PLUGIN_BASE, 7));
            Mira.start();
            PluginsTestSupport.waitFor(() -> loads.contains(XGPluginHelper.PLUGIN_BASE));
        } finally {
            XGPluginHelper.unRegisterPluginLoadResult(listener);
        }
        // Install and load both report success on the main looper; events.toString() serves as the
        // failure message.
        assertTrue(events.toString(), events.contains("install com.alvabex.tv.plugin true main=true"));
        assertTrue(events.toString(), events.contains("loaded com.alvabex.tv.plugin main=true"));
        assertEquals(7, Mira.getInstalledPluginVersion(XGPluginHelper.PLUGIN_BASE));
        assertTrue(PluginManager.getInstance().getPlugin(XGPluginHelper.PLUGIN_BASE).isActive());
        // Loading the base plug-in registers its PluginService as the IPluginService.
        assertTrue(ServiceManager.getService(IPluginService.class) instanceof PluginService);
    }

    @Test
    public void pluginInfoListsInstalledVersions() throws Exception {
        // With no plug-ins installed, the result is an empty JSON array.
        assertEquals("[]", XGPluginHelper.getPluginInfo());
        PluginManager.getInstance().syncInstall(PluginsTestSupport.putPackage("a.apk",
                PluginConfigServer.buildPackage("com.alvabex.tv.lelink", 4)));
        JSONArray info = new JSONArray(XGPluginHelper.getPluginInfo());
        assertEquals(1, info.length());
        assertEquals("com.alvabex.tv.lelink", info.getJSONObject(0).getString("packagename"));
        assertEquals(4, info.getJSONObject(0).getInt("versioncode"));
        Map<String, Integer> map = XGPluginHelper.getPluginInfoMap();
        assertEquals(Integer.valueOf(4), map.get("com.alvabex.tv.lelink"));
        // Both an empty name and a plug-in already installed at its version give false.
        assertFalse(XGPluginHelper.hasNewPlugin(""));
        assertFalse(XGPluginHelper.hasNewPlugin("com.alvabex.tv.lelink"));
    }

    @Test
    public void dealPluginHostRewritesUrlAndBackupUrlsToCdnHost() throws Exception {
        AppSettings.getInstance().interceptCdnHost.set(1);
        String cdn = com.alvabex.android.common.businesslib.common.network.NetHostUtils.getCdnHost();
        // One plug-in with a url and one backup url, both on hosts other than the CDN host.
        String config = "{\"data\":{\"plugin\":[{\"url\":\"https://far.example/p/a.apk\","
                + "\"backup_urls\":[\"https://far2.example/p/a.apk\"]}]}}";
        JSONObject plugin = new JSONObject(XGPluginHelper.dealPluginHost(config))
                .getJSONObject("data").getJSONArray("plugin").getJSONObject(0);
        // The url's host is replaced by the CDN host; the scheme is not checked.
        assertTrue(plugin.getString("url"), plugin.getString("url").endsWith("://" + cdn + "/p/a.apk"));
        assertTrue(plugin.getJSONArray("backup_urls").getString(0).contains("/p/a.apk"));
        // Backup urls keep their path but lose their original host.
        assertFalse(plugin.getJSONArray("backup_urls").getString(0).contains("far2.example"));
    }

    @Test
    public void badPackageFailsInstallAndPluginErrorTurnsOffSkips() throws Exception {
        AppSettings.getInstance().skipCheckPluginAbi.set(1);
        File bad = PluginsTestSupport.putPackage("bad.apk", "not a zip".getBytes());
        // Bytes that are not a zip make the install return false rather than throw.
        assertFalse(PluginManager.getInstance().syncInstall(bad));
        // Loading a package that was never installed returns false.
        assertFalse(Mira.loadPlugin("com.not.installed"));
        // a 12xxx error of the base plug-in turns the signature and ABI skips off
        com.bytedance.mira.event.PluginEventManager.getInstance().notifyEvent(12001, XGPluginHelper.PLUGIN_BASE, 1, 0, null);
        assertFalse(AppSettings.getInstance().skipCheckPluginAbi.enable());
        assertFalse(AppSettings.getInstance().skipCheckInternalPluginSign.enable());
        // so the next start checks the base plug-in's signature again
        assertTrue(Mira.sSkipCheckSignPlugins.remove(XGPluginHelper.PLUGIN_BASE));
        XGPluginHelper.initOnAttachBaseContext(BaseApplication.getInst(), false);
        // With the skips off, initOnAttachBaseContext does not put the base plug-in back on the
        // list.
        assertFalse(Mira.sSkipCheckSignPlugins.contains(XGPluginHelper.PLUGIN_BASE));
    }
}
