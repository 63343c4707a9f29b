/*
 * Tests HostApplicationUtils and SafelyLibraryLoader as the bridge between plugins and the host
 * application: identity and channel values, plugin install state through PluginManager, stored
 * flags, privacy consent, device-id listeners, logger migration and native library loading from an
 * installed plugin. Plugin packages are built in memory, from PluginConfigServer.buildPackage or a
 * hand-made zip, and installed synchronously after PluginsTestSupport.putPackage stores them.
 * tearDown clears the device id and forces the privacy flag back to false, since both are global.
 */
package com.alvabex.hostcommon.proxy.utils;

import android.content.Context;

import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.plugin.PluginsTestSupport;
import com.alvabex.android.tv.hook.PrivacyApiHookHelper;
import com.alvabex.android.tv.log.ILoggerWriterWrapper;
import com.alvabex.stubserver.PluginConfigServer;
import com.bytedance.common.utility.Logger;
import com.bytedance.mira.plugin.PluginManager;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.jvm.functions.Function0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginsHostUtilsTest {
    @After
    public void tearDown() {
        PluginsTestSupport.setDeviceId("");
        // Resets a private static field by reflection, because the privacy test leaves it true.
        org.robolectric.util.ReflectionHelpers.setStaticField(PrivacyApiHookHelper.class, "sIsPrivacyOk", false);
    }

    @Test
    public void identityAndChannelComeFromTheApplication() {
        BaseApplication app = BaseApplication.getInst();
        PluginsTestSupport.setDeviceId("42");
        assertSame(app, HostApplicationUtils.getApplication());
        assertEquals(451453, HostApplicationUtils.getAid());
        assertEquals("42", HostApplicationUtils.getDeviceId());
        assertEquals(app.getDeviceId_2(), HostApplicationUtils.getImei());
        assertEquals(app.getChannel(), HostApplicationUtils.getChannel());
        boolean hide = ChannelConfig.hideMenu;
        // The facade reads ChannelConfig.hideMenu live, so flipping the field shows through; the
        // original value is put back right after.
        ChannelConfig.hideMenu = !hide;
        assertEquals(!hide, HostApplicationUtils.hideMenu());
        ChannelConfig.hideMenu = hide;
    }

    @Test
    public void pluginCallsAnswerFromTheFramework() throws Exception {
        // Before installation the plugin is absent and an unknown package reports state -1.
        assertFalse(HostApplicationUtils.isPluginInstalled("com.alvabex.tv.lelink"));
        assertEquals(-1, HostApplicationUtils.getPluginState("com.alvabex.tv.nothing"));
        // Installs a package built with version 9, which the version lookup, the package list and
        // the info JSON must all reflect.
        PluginManager.getInstance().syncInstall(PluginsTestSupport.putPackage("l.apk",
                PluginConfigServer.buildPackage("com.alvabex.tv.lelink", 9)));
        assertTrue(HostApplicationUtils.isPluginInstalled("com.alvabex.tv.lelink"));
        assertEquals(9, HostApplicationUtils.getIntalledPluginVersion("com.alvabex.tv.lelink"));
        // Exactly one package is expected in the listing.
        assertEquals("[com.alvabex.tv.lelink]", HostApplicationUtils.getInstalledPackageNames().toString());
        assertTrue(HostApplicationUtils.getPluginInfo().contains("\"versioncode\":9"));
    }

    @Test
    public void hebeiValuesKeepTheLastSet() {
        // Defaults to true; the test sets false and restores true at the end so others see the
        // default.
        assertTrue(HostApplicationUtils.isHebeiAPKUpdate());
        HostApplicationUtils.setHebeiApkUpdate(false);
        HostApplicationUtils.setHeBeiSession("s1");
        assertFalse(HostApplicationUtils.isHebeiAPKUpdate());
        assertEquals("s1", HostApplicationUtils.getHeBeiSession());
        HostApplicationUtils.setHebeiApkUpdate(true);
    }

    @Test
    public void privacyNoticeOpensTheGateOnceConsentIsStored() {
        BaseApplication app = BaseApplication.getInst();
        // Consent is written with commit, which is synchronous, so the notification that follows
        // can read it.
        app.getSharedPreferences("user_privacy_dialog", Context.MODE_PRIVATE).edit().putBoolean("agreement_confirm", true).commit();
        HostApplicationUtils.notifyPrivacyIsOK(true);
        assertTrue(PrivacyApiHookHelper.isPrivacyOk());
    }

    @Test
    public void didListenerAddedCanBeFoundAndRemovedByItsCallback() {
        // Listeners are matched by the function instance itself.
        Function0<Boolean> callback = () -> false;
        HostApplicationUtils.addDidListener(callback);
        assertTrue(HostApplicationUtils.containsDidListener(callback));
        HostApplicationUtils.removeDidListener(callback);
        assertFalse(HostApplicationUtils.containsDidListener(callback));
    }

    @Test
    public void migratedLoggerGetsLoggerLines() {
        final List<String> lines = new CopyOnWriteArrayList<>();
        // A dynamic proxy records any interface method as "name tag message", so whichever log
        // method the migration picks is captured; the list is thread-safe in case writes arrive
        // from another thread.
        ILoggerWriterWrapper writer = (ILoggerWriterWrapper) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ILoggerWriterWrapper.class}, (p, m, a) -> {
                    lines.add(m.getName() + " " + a[0] + " " + a[1]);
                    return null;
                });
        assertTrue(HostApplicationUtils.isSupportMigrateXLog());
        HostApplicationUtils.migrateLoggerToXLog(writer);
        Logger.e("PluginsTag", "boom");
        // Passing the captured lines as the message shows what arrived when the check fails.
        assertTrue(lines.toString(), lines.contains("logE PluginsTag boom"));
    }

    @Test
    public void libraryLoaderLoadsRecordsAndLocatesPluginLibraries() throws Exception {
        // Uses the JDK's own shared library as a real loadable file and skips the test where it is
        // missing.
        File so = new File(System.getProperty("java.home"), "lib/libsyslookup.so");
        Assume.assumeTrue(so.isFile());
        // Before the plugin is installed there is no path and loading fails.
        assertNull(SafelyLibraryLoader.obtainLibraryPath("com.alvabex.tv.lib", "syslookup"));
        assertFalse(SafelyLibraryLoader.loadLibrary("com.alvabex.tv.lib", "syslookup"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Builds a minimal plugin: a manifest naming the package with versionCode 2, plus the
        // library under lib/x86_64.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.alvabex.tv.lib\" android:versionCode=\"2\"/>".getBytes());
            zip.putNextEntry(new ZipEntry("lib/x86_64/libsyslookup.so"));
            zip.write(Files.readAllBytes(so.toPath()));
        }
        assertTrue(PluginManager.getInstance().syncInstall(PluginsTestSupport.putPackage("lib.apk", bytes.toByteArray())));
        String path = SafelyLibraryLoader.obtainLibraryPath("com.alvabex.tv.lib", "syslookup");
        // The path is expected under "version-2", taken from versionCode 2, with the ABI folder
        // dropped.
        assertTrue(path, path.endsWith("/version-2/lib/libsyslookup.so") && new File(path).isFile());
        // The loaded state stays false until loadLibrary has succeeded.
        assertFalse(SafelyLibraryLoader.isLibrasyLoaded("com.alvabex.tv.lib", "syslookup"));
        assertTrue(SafelyLibraryLoader.loadLibrary("com.alvabex.tv.lib", "syslookup"));
        assertTrue(SafelyLibraryLoader.isLibrasyLoaded("com.alvabex.tv.lib", "syslookup"));
    }
}
