/*
 * Robolectric tests of start-up diagnostics: density compatibility, the device-info event and
 * crash attachment, the privacy gate on hardware ids, and the device trait with its one-time did
 * fix. Further tests cover security SDK setup, crash-report file upload and stack reports, vision
 * plug-ins, Npth tags, heap-dump upload and the cast sink service. The helpers find recorded
 * AppLogNewUtils events by name. setUp and tearDown clear those events and reset the state that
 * LaunchSequenceTest shares, so each test sees only its own effects. Checks on background work
 * wait through LaunchSequenceTest.waitFor.
 */
package com.alvabex.android.common.businesslib.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;

import com.alvabex.android.common.businesslib.common.app.common.DensityCompat;
import com.alvabex.android.common.businesslib.common.app.crash.CrashReporter;
import com.alvabex.android.common.businesslib.common.app.crash.VisionHelper;
import com.alvabex.android.common.businesslib.common.app.devicetrait.AppTraitManager;
import com.alvabex.android.common.businesslib.common.app.metasec.MetaSecHelper;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.util.ConfigStore;
import com.alvabex.android.common.businesslib.common.util.HardwareInfo;
import com.alvabex.android.tv.hook.PrivacyApiHookHelper;
import com.alvabex.android.tv.hostbase.service.ICommonService;
import com.alvabex.hostcommon.proxy.common.msconfig.MSConfigHelper;
import com.alvabex.hostcommon.proxy.common.npth.NpthHelper;
import com.alvabex.jupiter.HeapDumpReporter;
import com.alvabex.tv.plugin.cast_sink.aidl_impl.HostSinkProxyImpl;
import com.bytedance.apm.report.FileUploadServiceImpl;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.Npth;
import com.bytedance.crash.runtime.a.e;
import com.bytedance.frameworks.plugin.core.res.MiraResourcesWrapper;
import com.bytedance.mobsec.metasec.ml.MSManager;
import com.bytedance.mobsec.metasec.ml.MSManagerUtils;
import com.bytedance.module.container.AppServiceManager;
import com.bytedance.vision.VisionDynamicPlugin;
import com.bytedance.vision.VisionTracePlugin;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.deviceregister.DeviceRegisterManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static com.alvabex.android.common.businesslib.common.app.LaunchSequenceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchDiagnosticsTest {
    private BaseApplication app;

    /**
     * Sets a private static field by reflection, to reset a state or force one.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Scans the recorded events in order and keeps the last match, so a repeated event gives its
     * newest params; null when no event matched.
     */
    static JSONObject lastEvent(String name) {
        JSONObject found = null;
        for (AppLogNewUtils.Event ev : AppLogNewUtils.sEvents) {
            if (name.equals(ev.name)) {
                found = ev.params;
            }
        }
        return found;
    }

    /**
     * Counts the recorded events with exactly this name.
     */
    static int countEvents(String name) {
        int n = 0;
        for (AppLogNewUtils.Event ev : AppLogNewUtils.sEvents) {
            n += name.equals(ev.name) ? 1 : 0;
        }
        return n;
    }

    @After
    public void tearDown() throws Exception {
        // Reset after each test as well, so state changed here doesn't leak into other test
        // classes.
        LaunchSequenceTest.resetShared();
    }

    @Before
    public void setUp() throws Exception {
        app = BaseApplication.getInst();
        // Cleared first, so that lastEvent and countEvents see only this test's events.
        AppLogNewUtils.sEvents.clear();
        LaunchSequenceTest.resetShared();
    }

    @Test
    public void densityCompatThroughCommonService() throws Exception {
        // Zero clears the remembered system dpi, so the next density change records it afresh.
        setStatic(DensityCompat.class, "sNoncompatDensityDpi", 0);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        // The screen size is set by hand so that the expected density can be worked out.
        m.widthPixels = 1366;
        m.heightPixels = 768;
        ICommonService service = AppServiceManager.get(ICommonService.class);
        // off until the server switch is on
        assertFalse(service.tryCompatDensity(activity));
        // Turning the server switch on lets the same call apply compat density.
        AppSettings.getInstance().forceFixActivityDensity.set(1);
        assertTrue(service.tryCompatDensity(activity));
        // 1366 / 960 = 1.4229 is cut to 1.42, and 160 * 1.42 to 227
        assertEquals(1.42f, m.density, 0.0001f);
        assertEquals(1.42f, m.scaledDensity, 0.0001f);
        assertEquals(227, m.densityDpi);
        // dp2px(10) is 10 times 1.42, which is 14.2 and comes out as 14.
        assertEquals(14, DensityCompat.dp2px(10));
        assertEquals(1.42f, DensityCompat.getCompatDensity(), 0.0001f);
    }

    @Test
    public void densityHelpersPatchWrapperAndReapplyOnConfigChange() throws Exception {
        setStatic(DensityCompat.class, "sNoncompatDensityDpi", 0);
        DisplayMetrics appMetrics = app.getResources().getDisplayMetrics();
        appMetrics.widthPixels = 1920;
        appMetrics.heightPixels = 1080;
        int systemDpi = appMetrics.densityDpi;
        MiraResourcesWrapper wrapper = new MiraResourcesWrapper(app.getResources());
        wrapper.getDisplayMetrics().widthPixels = 1920;
        wrapper.getDisplayMetrics().heightPixels = 1080;
        // Applies the height-based density to the plug-in resources wrapper.
        DensityCompat.setCustomDensityCompatHeight(wrapper, DensityCompat.DEFAULT_HEIGHT);
        // 1080 / 540 = 2.0 on both sets of metrics
        assertEquals(2.0f, wrapper.getDisplayMetrics().density, 0.0001f);
        assertEquals(2.0f, wrapper.getSuperDisplayMetrics().density, 0.0001f);
        // The system dpi seen before patching is kept and handed back as the non-compat value.
        assertEquals(systemDpi, DensityCompat.getNoncompatDensityDpi());
        // a configuration change that resets the app metrics gets the compat values back
        appMetrics.density = 1.0f;
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(2.0f, appMetrics.density, 0.0001f);
        // 2.0 times 160 gives a dpi of 320.
        assertEquals(320, appMetrics.densityDpi);
    }

    @Test
    public void deviceInfoReportAndCrashAttachment() throws Exception {
        // External storage reads as mounted while the report runs.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        DeviceInfo.reportDeviceInfo("ott_device_hardware_result_on_use_1min");
        JSONObject params = lastEvent("ott_device_hardware_result_on_use_1min");
        assertNotNull(params);
        assertTrue(params.has("deviceTotalMem"));
        assertTrue(params.has("vmAllocRealMemory"));
        assertTrue(params.has("rootTotalSize"));
        // a sample whose CPU time has not moved on since the baseline gives no rate
        for (int i = 0; i < 30; i++) {
            // lastSampleTime is reset before each of thirty reports, so every one takes the
            // no-rate path, and none may throw.
            setStatic(DeviceInfo.class, "lastSampleTime", com.bytedance.apm.util.b.b());
            DeviceInfo.reportDeviceInfo("ott_device_hardware_result_on_use_1min");
        }
        // The crash attachment carries the same memory fields, the processor count, and every
        // setting as a key----value line.
        Map<? extends String, ? extends String> data = new DeviceInfo().getUserData(CrashType.JAVA);
        assertNotNull(data.get("deviceTotalMem"));
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), data.get("availProcessors"));
        // Settings appear one per line as key----value; ms_full_collect_setting reads 0 here.
        assertTrue(data.get("all_settings").contains("ms_full_collect_setting----0\n"));
        assertTrue(data.get("all_settings").contains("force_fix_activity_density----"));
    }

    @Test
    public void hardwareIdsSitBehindPrivacyGate() throws Exception {
        ShadowLog.clear();
        // Before consent the link-local IP is empty, and the blocked call is logged under
        // ExceptionMonitor.
        assertEquals("", HardwareInfo.getLinkLocalIp());
        assertFalse(ShadowLog.getLogsForTag("ExceptionMonitor").isEmpty());
        setStatic(PrivacyApiHookHelper.class, "sIsPrivacyOk", true);
        // Logs are cleared again, so only the call made after consent is checked.
        ShadowLog.clear();
        HardwareInfo.getLinkLocalIp();
        assertTrue(ShadowLog.getLogsForTag("ExceptionMonitor").isEmpty());
    }

    @Test
    public void deviceTraitBuiltKeptAndFixReportedOncePerDevice() throws Exception {
        setStatic(AppTraitManager.class, "cachedAppTrait", "");
        // These preferences are cleared so that no trait is kept when the test starts.
        SharedPreferences prefs = app.getSharedPreferences(com.ss.android.deviceregister.base.b.c(), Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
        // Marks the did fix as not yet done.
        ConfigStore.getInstance().putBoolean("is_already_fix_xsg_did", false);
        setStatic(PrivacyApiHookHelper.class, "sIsPrivacyOk", true);
        // A known android_id, so the start of the trait can be checked.
        Settings.Secure.putString(app.getContentResolver(), "android_id", "a1b2c3d4e5f6");

        AppTraitManager.Companion.reportAppTrait();
        String trait = lastEvent("app_trait").getString("trait");
        // The trait starts with xsg1840-, then the device model, then the android_id, joined by -.
        assertTrue(trait, trait.startsWith("xsg1840-" + Build.MODEL + "-a1b2c3d4e5f6"));
        assertEquals("host", lastEvent("app_trait").getString("didfix_position"));
        assertEquals(trait, lastEvent("app_trait_fix_xsgdid").getString("trait"));
        // The trait is also kept in preferences under xsg_own_app_trait.
        assertEquals(trait, prefs.getString("xsg_own_app_trait", null));
        assertEquals(trait, DeviceRegisterManager.getAppTraitCallback().a(app));

        // later calls report the kept trait again, the did fix only once
        setStatic(AppTraitManager.class, "cachedAppTrait", "");
        // With the in-memory trait cleared, the next report finds the kept one and sends it again.
        AppTraitManager.Companion.reportAppTrait();
        assertEquals(2, countEvents("app_trait"));
        // The did fix event is not sent a second time.
        assertEquals(1, countEvents("app_trait_fix_xsgdid"));
        assertEquals(trait, lastEvent("app_trait").getString("trait"));
    }

    @Test
    public void securitySdkInitReportsModesAndSession() throws Exception {
        String appId = String.valueOf(app.getAid());
        // The SDK starts in the background, so the test waits until its manager exists.
        waitFor(() -> MSManagerUtils.get(appId) != null);
        MSManager manager = MSManagerUtils.get(appId);
        assertEquals(appId, manager.config.appId);
        // Start settings passed to the SDK: the app id and an advance-info entry sl.
        assertEquals("ls", manager.config.advanceInfo.get("sl"));
        assertTrue(manager.reports.contains("cold_start"));

        MetaSecHelper.setTeenagerMode(true);
        // Teenager mode switches the collect mode to 280 and reports a mode_change_ event.
        assertEquals(280, manager.collectMode);
        assertTrue(manager.reports.get(manager.reports.size() - 1).startsWith("mode_change_"));
        MetaSecHelper.setSessionId("s-1");
        assertEquals("s-1", manager.sessionId);
        // A session id is reported as a login.
        assertEquals("login", manager.reports.get(manager.reports.size() - 1));
        // MSConfigHelper forwards to the same jobs
        MSConfigHelper.reportCollectModeChange(false);
        // Leaving teenager mode sets the collect mode to 99999.
        assertEquals(99999, manager.collectMode);
        MSConfigHelper.reportScene("home");
        assertEquals("home", manager.reports.get(manager.reports.size() - 1));
        MSConfigHelper.reportLogin("u-2");
        assertEquals("u-2", manager.sessionId);
        MetaSecHelper.reportEvent(null);
        // A null event is reported as an empty string.
        assertEquals("", manager.reports.get(manager.reports.size() - 1));
    }

    @Test
    public void securitySdkTakesSettingsSessionCookieAndStoredTeenagerMode() throws Exception {
        String appId = String.valueOf(app.getAid());
        // Full collection, a session cookie and a stored teenager mode are all in place before a
        // fresh init.
        AppSettings.getInstance().msFullCollectSetting.set(1);
        CookieManager.getInstance().setCookie("http://session-host.example", "session_id=xyz");
        app.getSharedPreferences("teenager_mode_config", Context.MODE_PRIVATE).edit()
                .putBoolean("is_in_teenager_mode", true).commit();
        waitFor(() -> MSManagerUtils.get(appId) != null);
        MSManager old = MSManagerUtils.get(appId);
        // Both fields are reset so that init builds a new manager instead of returning early.
        setStatic(MetaSecHelper.class, "initialized", false);
        setStatic(MetaSecHelper.class, "msManager", null);
        MetaSecHelper.init();
        // Waits for a new manager that has also taken the stored teenager mode.
        waitFor(() -> MSManagerUtils.get(appId) != old && MSManagerUtils.get(appId).collectMode == 280);
        MSManager manager = MSManagerUtils.get(appId);
        // Full collection is passed as kF1 with 999, and the session id comes from the session_id
        // cookie.
        assertEquals("999", manager.config.advanceInfo.get("kF1"));
        assertEquals("xyz", manager.config.sessionId);
    }

    @Test
    public void crashReporterUploadsFileAndReportsStack() throws Exception {
        File file = new File(app.getCacheDir(), "trace.txt");
        file.createNewFile();
        // Uploaded under vision_trace with the file's absolute path.
        CrashReporter.uploadFile("vision_trace", file, true);
        FileUploadServiceImpl.Upload up = FileUploadServiceImpl.getUploads().get(FileUploadServiceImpl.getUploads().size() - 1);
        assertEquals("vision_trace", up.type);
        assertEquals(file.getAbsolutePath(), up.paths.get(0));
        // one attempt, then the file is gone
        assertFalse(file.exists());

        // Custom fields travel with the stack report into the stored bean.
        HashMap<String, String> custom = new HashMap<>();
        custom.put("k", "v");
        // The count is taken first, since other work may have added beans; the new one lands at
        // index before.
        int before = e.a().getBeans().size();
        CrashReporter.reportStackTrace(new Throwable().getStackTrace(), "stack", custom);
        waitFor(() -> e.a().getBeans().size() > before);
        JSONObject bean = e.a().getBeans().get(before).getJson();
        // A stack report is stored as an ENSURE crash named EnsureNotReachHere.
        assertEquals("ENSURE", bean.getString("crash_type"));
        assertEquals("EnsureNotReachHere", bean.getString("name"));
        assertEquals("v", bean.getJSONObject("custom").getString("k"));
        // an empty trace is dropped
        CrashReporter.reportStackTrace(new StackTraceElement[0], "stack", null);
        // A fixed wait, since nothing is expected to arrive; afterwards the count must still be
        // before plus one.
        Thread.sleep(200);
        assertEquals(before + 1, e.a().getBeans().size());
    }

    @Test
    public void visionStartsPluginsAndMapsEvents() throws Exception {
        // Starting vision sets the dynamic plug-in's handle and tags Npth with three enable flags.
        VisionHelper.initVision(false);
        assertNotNull(VisionDynamicPlugin.handle);
        assertEquals("true", Npth.getTags().get("vision_dynamic_enable"));
        assertEquals("true", Npth.getTags().get("vision_raphael_enable"));
        assertEquals("true", Npth.getTags().get("sliver_enable"));
        VisionHelper helper = null;
        // The helper is registered as an Npth crash callback for all types and is found here by
        // its type.
        for (Object c : Npth.getCrashCallbacks(CrashType.ALL)) {
            if (c instanceof VisionHelper) {
                helper = (VisionHelper) c;
            }
        }
        assertNotNull(helper);
        VisionTracePlugin.received.clear();
        // Looper dispatch start and finish lines become events 101 and 102, and JAVA, NATIVE and
        // ANR crashes become 1, 2 and 3; an ENSURE crash sends nothing.
        helper.println(">>>>> Dispatching to Handler");
        helper.println("<<<<< Finished to Handler");
        helper.onCrash(CrashType.JAVA, null, null);
        helper.onCrash(CrashType.NATIVE, null, null);
        helper.onCrash(CrashType.ANR, null, null);
        helper.onCrash(CrashType.ENSURE, null, null);
        assertEquals("[event:101, event:102, event:1, event:2, event:3]", VisionTracePlugin.received.toString());
    }

    @Test
    public void npthHelperRegistersNonEmptyTagsAndSdks() {
        NpthHelper.registerTag("plugin_ver", "12");
        // Empty values are dropped, for tags and SDK versions alike.
        NpthHelper.registerTag("empty", "");
        NpthHelper.registerSDK(7, "");
        NpthHelper.registerSDK(8, "3.1");
        assertEquals("12", Npth.getTags().get("plugin_ver"));
        assertFalse(Npth.getTags().containsKey("empty"));
        assertFalse(Npth.getSdks().containsKey(7));
        assertEquals("3.1", Npth.getSdks().get(8));
    }

    @Test
    public void heapDumpReporterUploadsHprofFilesOrReportsMissingFolder() throws Exception {
        com.monitor.cloudmessage.c.a command = new com.monitor.cloudmessage.c.a("cmd-1");
        // With no dumps folder, the upload still returns true but records status 3 with a
        // missing-file message.
        assertTrue(HeapDumpReporter.uploadHeapDumps(new com.monitor.cloudmessage.d.a.g(), command));
        Object last = com.monitor.cloudmessage.h.a_2.getItems().get(com.monitor.cloudmessage.h.a_2.getItems().size() - 1);
        assertEquals(3, ((com.monitor.cloudmessage.h.b.b) last).status);
        assertEquals("dumpFile不存在", ((com.monitor.cloudmessage.h.b.b) last).message);

        File dumps = new File(app.getCacheDir(), "dumps");
        dumps.mkdirs();
        new File(dumps, "oom.hprof").createNewFile();
        // Only the .hprof file is sent and notes.txt is left out, so one file goes up under
        // log_heap_oom with the command's id.
        new File(dumps, "notes.txt").createNewFile();
        assertTrue(HeapDumpReporter.uploadHeapDumps(new com.monitor.cloudmessage.d.a.g(), command));
        com.monitor.cloudmessage.h.b.a item = (com.monitor.cloudmessage.h.b.a) com.monitor.cloudmessage.h.a_2.getItems()
                .get(com.monitor.cloudmessage.h.a_2.getItems().size() - 1);
        assertEquals("log_heap_oom", item.type);
        assertEquals("cmd-1", item.commandId);
        assertEquals(1, item.files.b().size());
        assertTrue(item.files.b().get(0).endsWith("oom.hprof"));
    }

    @Test
    public void sinkServiceProxyAnswersThePluginBinder() {
        SinkServiceProxy service = Robolectric.buildService(SinkServiceProxy.class).create().get();
        IBinder binder = service.onBind(new Intent());
        assertTrue(binder instanceof HostSinkProxyImpl);
        // Each bind returns the same binder object.
        assertSame(binder, service.onBind(new Intent()));
    }
}
