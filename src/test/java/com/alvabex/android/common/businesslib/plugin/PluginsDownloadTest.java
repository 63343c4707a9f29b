/*
 * Drives plug-in downloads against a local PluginConfigServer. setUp adds an interceptor that
 * sends requests for the code's fixed host to the stub server, and turns CDN host rewriting off so
 * plug-in URLs keep that host. The tests cover an automatic download that installs the base
 * plug-in and reports it, and a forced download whose package carries the business plug-in inside.
 * A third covers a download without a device id, which must not contact the server. tearDown
 * removes the route, clears the device id, restores interceptCdnHost and stops the server.
 */
package com.alvabex.android.common.businesslib.plugin;

import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.monitor.MonitorHelper;
import com.alvabex.stubserver.PluginConfigServer;
import com.bytedance.mira.Mira;
import com.bytedance.morpheus.mira.MiraMorpheusHelper;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginsDownloadTest {
    private PluginConfigServer server;
    private Interceptor route;

    @Before
    public void setUp() throws Exception {
        // The server starts out offering the lelink package at version 2.
        server = new PluginConfigServer()
                .offer(PluginConfigServer.buildPackage(XGPluginHelper.PLUGIN_LELINK, 2))
                .start();
        // the test's routing of the code's fixed host to the loopback server
        route = chain -> {
            Request r = chain.request();
            // Only URLs containing the literal prefix change; everything else passes through
            // untouched.
            return chain.proceed(r.newBuilder().url(r.getUrl().replace("https://api.example", "http://" + server.hostAndPort())).build());
        };
        RetrofitUtils.addInterceptor(route);
        // At 1, dealPluginHost would rewrite plug-in URLs to the CDN host, which the route above
        // does not match.
        AppSettings.getInstance().interceptCdnHost.set(0);
        // Clears events recorded by earlier tests so hasEvent sees only this test's events.
        AppLogNewUtils.sEvents.clear();
    }

    @After
    public void tearDown() throws Exception {
        RetrofitUtils.removeInterceptor(route);
        PluginsTestSupport.setDeviceId("");
        AppSettings.getInstance().interceptCdnHost.set(1);
        server.shutdown();
    }

    @Test
    public void autoDownloadFetchesInstallsAndReportsTheDownload() throws Exception {
        PluginsTestSupport.setDeviceId("1234567");
        XGPluginHelper.autoDownloadPlugin();
        // Called after the download starts; the waits below expect the install and the report to
        // follow.
        MonitorHelper.setMainLaunchFinished();
        // Waits for both the install and at least one report, since either can finish first.
        PluginsTestSupport.waitFor(() -> Mira.isPluginInstalled(XGPluginHelper.PLUGIN_BASE) && !server.reports().isEmpty());
        assertTrue(server.configRequests().size() >= 1);
        JSONObject report = server.reports().get(0);
        assertEquals(XGPluginHelper.PLUGIN_BASE, report.getString("packagename"));
        // The device id set above is reported as a number.
        assertEquals(1234567L, report.getLong("device_id"));
        assertEquals(1, report.getInt("pkg_version"));
        // The md5 is expected as 32 characters, the length of an MD5 digest in hex.
        assertEquals(32, report.getString("md5").length());
        PluginsTestSupport.waitFor(() -> hasEvent("xsg_plugin_download", "success"));
    }

    @Test
    public void forceDownloadedBaseLibraryInstallsTheBusinessPluginItCarries() throws Exception {
        // the base library carries the business plug-in as assets/plugins/com.alvabex.tv.plugin.jar
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // The outer package is the base library at versionCode 5; its inner jar is the business
        // plug-in built at version 8.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.xsg.tv.plugin\""
                    + " android:versionCode=\"5\"/>").getBytes());
            zip.putNextEntry(new java.util.zip.ZipEntry("assets/plugins/com.alvabex.tv.plugin.jar"));
            zip.write(PluginConfigServer.buildPackage(XGPluginHelper.PLUGIN_BASE, 8));
        }
        server.offer(bytes.toByteArray());
        PluginsTestSupport.setDeviceId("1234567");
        XGPluginHelper.initMorpheus();
        XGPluginHelper.forceDownload("com.xsg.tv.plugin");
        // The inner plug-in reaching version 8 shows the carried jar was installed; the next line
        // checks the outer package at 5.
        PluginsTestSupport.waitFor(() -> Mira.getInstalledPluginVersion(XGPluginHelper.PLUGIN_BASE) == 8);
        assertEquals(5, Mira.getInstalledPluginVersion("com.xsg.tv.plugin"));
    }

    @Test
    public void withoutDeviceIdNothingIsRequestedAndTheDownloadFails() throws Exception {
        // No device id is set here, since tearDown clears the one other tests set.
        XGPluginHelper.initMorpheus();
        final java.util.List<Integer> states = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.bytedance.morpheus.a.b listener = state -> states.add(state.b());
        com.bytedance.morpheus.c.a(listener);
        MiraMorpheusHelper.b(XGPluginHelper.PLUGIN_LELINK);
        PluginsTestSupport.waitFor(() -> states.contains(6));
        com.bytedance.morpheus.c.b(listener);
        // Zero config requests: the download fails before anything is sent, and no version of the
        // plug-in is installed.
        assertEquals(0, server.configRequests().size());
        assertEquals(-1, Mira.getInstalledPluginVersion(XGPluginHelper.PLUGIN_LELINK));
    }

    /**
     * Matches both the name and the result param; events without params are skipped.
     */
    private static boolean hasEvent(String name, String result) {
        for (AppLogNewUtils.Event e : AppLogNewUtils.sEvents) {
            if (e.name.equals(name) && e.params != null && result.equals(e.params.optString("result"))) {
                return true;
            }
        }
        return false;
    }
}
