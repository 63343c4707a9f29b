/*
 * Robolectric tests that drive the app's launch service through its per-process steps, background
 * tasks, delayed idle work and quit path. Each test checks the side effects those steps leave in
 * static singletons, preferences, crash callbacks, recorded log events and the main looper. These
 * effects outlive a single test, so both setUp and tearDown call resetShared, and setUp also
 * clears the recorded events. Tests that need the launch to run under particular stored settings
 * use lazy application loading, so start can write preferences before the application exists.
 * Asynchronous work is awaited with waitFor, which alternates idling the paused main looper with
 * real sleeps.
 */
package com.alvabex.android.common.businesslib.common.app;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.http.HttpResponseCache;

import com.alvabex.android.common.businesslib.BusinessInit;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.app.useragent.UserAgentInfo;
import com.alvabex.android.common.businesslib.common.monitor.MonitorManager;
import com.alvabex.android.common.businesslib.common.network.CronetPluginManager;
import com.alvabex.android.common.businesslib.common.network.HttpsUpgradeInterceptor;
import com.alvabex.android.tv.launcher.AppLauncher;
import com.alvabex.android.tv.hostbase.service.IAppLaunchService;
import com.alvabex.android.tv.service.launch.AppLaunchServiceImpl;
import com.alvabex.android.tv.startup.AppBootstrap;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.ICrashCallback;
import com.bytedance.crash.Npth;
import com.bytedance.mira.Mira;
import com.bytedance.mira.helper.PluginDirHelper;
import com.bytedance.module.container.AppServiceManager;
import com.bytedance.platform.godzilla.a_2;
import com.bytedance.repair.ott.Repair;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.NetUtil;
import com.ss.android.common.lib.AppLogNewUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchSequenceTest {
    /**
     * Taken in setUp from the application Robolectric has already created, so its launch has
     * normally run before any test body.
     */
    private BaseApplication app;

    /** Records the order of the per-process steps and runs them for real. */
    static class RecordingLaunch extends AppLaunchServiceImpl {
        /**
         * Step names in entry order; each override appends before calling super, so a step that
         * throws still leaves its name as the last entry.
         */
        final List<String> steps = new ArrayList<>();

        @Override
        protected void initCommon(Application application) {
            steps.add("common");
            super.initCommon(application);
        }

        @Override
        protected void initMainProcess(Application application) {
            steps.add("main");
            super.initMainProcess(application);
        }

        @Override
        protected void initOtherProcess(Application application) {
            steps.add("other");
            super.initOtherProcess(application);
        }

        @Override
        protected void initMessageProcess(Application application) {
            steps.add("message");
            super.initMessageProcess(application);
        }
    }

    /**
     * Polls the condition until it returns true and fails after 20000 ms of wall-clock time. Each
     * miss idles the paused main looper so posted tasks run, then sleeps 20 ms so background
     * threads can progress, which allows about 1000 polls.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // The message lists the recorded event names and the looper clock, to show how far
                // the app got before the timeout.
                throw new AssertionError("condition not met in time; events " + eventNames());
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Joins every recorded event name with a space and appends SystemClock.uptimeMillis, which
     * under the paused looper is the simulated clock advanced by idleFor.
     */
    static String eventNames() {
        StringBuilder b = new StringBuilder();
        for (AppLogNewUtils.Event e : AppLogNewUtils.sEvents) b.append(e.name).append(' ');
        return b.toString() + " clock " + android.os.SystemClock.uptimeMillis();
    }

    /**
     * Exact name match by linear scan; returns false when no events are recorded.
     */
    static boolean hasEvent(String name) {
        for (AppLogNewUtils.Event e : AppLogNewUtils.sEvents) {
            if (name.equals(e.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any callback registered for this crash type is an instance of cls, subclasses
     * included.
     */
    static boolean hasCallback(CrashType type, Class<?> cls) {
        for (ICrashCallback c : Npth.getCrashCallbacks(type)) {
            if (cls.isInstance(c)) {
                return true;
            }
        }
        return false;
    }

    /** Settings, the privacy latch and the density and accessibility state must not leak. */
    @After
    public void tearDown() throws Exception {
        resetShared();
    }

    /**
     * Each row holds a class, a static field name and the value to write back. Nulling the
     * settings instance makes the next getInstance reload preferences. A boxed value that cannot
     * be widened to the field's type makes Field.set throw IllegalArgumentException.
     */
    static void resetShared() throws Exception {
        Object[][] fields = {{AppSettings.class, "instance", null},
                {com.alvabex.android.tv.hook.PrivacyApiHookHelper.class, "sIsPrivacyOk", false},
                {com.alvabex.android.common.businesslib.common.app.common.DensityCompat.class, "sCompactDensity", 0f},
                {com.alvabex.android.common.businesslib.common.app.common.DensityCompat.class, "sCompatScaledDensity", 0f},
                {com.alvabex.android.common.businesslib.common.app.common.DensityCompat.class, "sCompactDensityDpi", 0},
                {com.alvabex.android.common.businesslib.common.monitor.MonitorHelper.class, "sColdLaunchFinished", false},
                {com.alvabex.android.common.businesslib.common.monitor.MonitorHelper.class, "sHotLaunchFinished", false}};
        for (Object[] f : fields) {
            // getDeclaredField only sees fields declared on that exact class, so a renamed or
            // inherited field throws NoSuchFieldException and fails every test.
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        // Runs after the reflective resets so that accessibility state changed by one test does
        // not reach the next.
        AccessibilityHelper.release();
    }

    @Before
    public void setUp() throws Exception {
        app = BaseApplication.getInst();
        // Also clears state the application launch itself set, such as the settings instance,
        // before the test body runs.
        resetShared();
        // Cleared so event assertions only see events logged during this test.
        AppLogNewUtils.sEvents.clear();
    }

    @Test
    public void appStartRunsMainProcessLaunchWithBackgroundTasks() {
        // TvApplication.onCreate ran the launch service found through the container.
        IAppLaunchService service = AppServiceManager.get(IAppLaunchService.class);
        assertTrue(service instanceof AppLaunchServiceImpl);
        assertTrue(LaunchManager.getInstance().isCommonInited());
        // With no tag of its own, the launch tag equals the package name;
        // mainProcessRunsCommonThenMain shows that a tag passed to initApplication replaces it.
        assertEquals(app.getPackageName(), LaunchManager.getLaunchTag());
        // background tasks: HTTP cache, dumps dir, crash callbacks
        assertNotNull(HttpResponseCache.getInstalled());
        // 10 * 1024 * 1024 = 10485760 bytes is the cache size the background task installs.
        assertEquals(10 * 1024 * 1024, HttpResponseCache.getInstalled().maxSize());
        assertEquals(new File(app.getCacheDir(), "dumps").getAbsolutePath(), com.monitor.cloudmessage.a_2.getDumpDir());
        assertTrue(hasCallback(CrashType.LAUNCH, PrivacyTracker.class));
        assertTrue(hasCallback(CrashType.JAVA, PrivacyTracker.class));
        assertTrue(hasCallback(CrashType.ANR, PrivacyTracker.class));
        // SDK steps and the main-process tail
        assertTrue(AppLog.getLogger() instanceof ApplogLogger);
        // Scans all attached crash user data, because the DeviceInfo can sit anywhere in the list.
        boolean deviceInfoAttached = false;
        for (Object o : Npth.getAttachUserData(CrashType.ALL)) {
            deviceInfoAttached |= o instanceof DeviceInfo;
        }
        assertTrue(deviceInfoAttached);
        assertTrue(BaseAppInfo.getInst() instanceof UserAgentInfo);
        assertTrue(BusinessInit.isSecurityInited());
        assertTrue(MonitorManager.getInstance().isInited());
        assertTrue(AppBootstrap.isInited());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(BusinessInit.NOTIFICATION_CHANNEL_ID));
    }

    /**
     * Counts entries in the global interceptor list that are instances of cls; start uses it to
     * catch duplicate registrations.
     */
    static int interceptors(Class<?> cls) {
        int n = 0;
        for (Object i : RetrofitUtils.getInterceptors()) {
            n += cls.isInstance(i) ? 1 : 0;
        }
        return n;
    }

    /** Starts the app with these settings stored, from an empty interceptor list. */
    static void start(String settings) throws Exception {
        // The settings are stored before the application is touched, so only with lazy application
        // loading does the launch read them.
        AppLauncher.storePrefs("app_setting", settings);
        // Emptying the interceptor list and the vision handle gives a known start, so the counts
        // below measure only what this launch added.
        RetrofitUtils.getInterceptors().clear();
        com.bytedance.vision.VisionDynamicPlugin.handle = null;
        // With LazyApplication ON, this first access creates the application and runs its launch.
        RuntimeEnvironment.getApplication();
        // Exactly one of each: whichever component runs the preload steps, the interceptors must
        // not be registered twice.
        assertEquals(1, interceptors(RequestInterceptor.class));
        assertEquals(1, interceptors(HttpsUpgradeInterceptor.class));
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void preloadSwitchesRunTheirStepsInTheApplicationOnce() throws Exception {
        // Both preload switches on, so the vision handle is set during application start.
        start("<int name=\"preload_on_host\" value=\"1\" /><int name=\"pre_init_vision\" value=\"1\" />");
        assertNotNull(com.bytedance.vision.VisionDynamicPlugin.handle);
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void withPreloadSwitchesOffTheLaunchServiceRunsTheStepsOnce() throws Exception {
        // With empty settings the switches are off, the handle stays null, and start still checks
        // that each interceptor is added once.
        start("");
        assertNull(com.bytedance.vision.VisionDynamicPlugin.handle);
    }

    @Test
    public void mainProcessRunsCommonThenMain() {
        RecordingLaunch launch = new RecordingLaunch();
        // Calls initApplication again on the already launched app; the process name is still the
        // package name, which selects the common-then-main path.
        launch.initApplication(app, app, "cold");
        assertEquals("[common, main]", launch.steps.toString());
        assertEquals("cold", LaunchManager.getLaunchTag());
    }

    @Test
    public void messageAndOtherProcessesRunTheirSteps() {
        // Cleared so the assertion after the launch shows whether this process's steps set the app
        // parameters.
        NetUtil.setAppParam(null);
        // The :push suffix selects the message path, which records other before message.
        ShadowApplication.setProcessName(app.getPackageName() + ":push");
        RecordingLaunch push = new RecordingLaunch();
        push.initApplication(app, app, "push");
        assertEquals("[common, other, message]", push.steps.toString());
        assertNotNull(NetUtil.getAppParam());

        NetUtil.setAppParam(null);
        // The :ad suffix only gets common and other, so the app parameters stay null.
        ShadowApplication.setProcessName(app.getPackageName() + ":ad");
        RecordingLaunch other = new RecordingLaunch();
        other.initApplication(app, app, "ad");
        assertEquals("[common, other]", other.steps.toString());
        assertNull(NetUtil.getAppParam());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(BusinessInit.NOTIFICATION_CHANNEL_ID));
    }

    @Test
    public void backgroundTasksFollowTheirSwitches() throws Exception {
        // The real service from the container, not a recorder, so the actual switches are read.
        AppLaunchServiceImpl service = (AppLaunchServiceImpl) AppServiceManager.get(IAppLaunchService.class);
        AppSettings s = AppSettings.getInstance();
        // the HTTP cache is not installed while forbidden
        HttpResponseCache.getInstalled().delete();
        s.qualityHttpCacheForbid.set(1);
        // dumps are cleared only when five days have passed since the last clearing
        File dumps = new File(app.getCacheDir(), "dumps");
        dumps.mkdirs();
        File dump = new File(dumps, "a.hprof");
        dump.createNewFile();
        // The last clearing is now, so the five-day interval has not passed and the dump file must
        // survive.
        s.lastRemoveDumpTime.set(System.currentTimeMillis());
        s.godzillaEnabled.set(1);
        s.godzillaPthreadCreateHook.set(1);
        // Cleared so the loop below sees only the plug-ins this run starts.
        a_2.getStartedPlugins().clear();
        // The assertions follow right after, so the checked steps must have finished by the time
        // this call returns.
        service.tryAsyncInit();
        assertNull(HttpResponseCache.getInstalled());
        assertTrue(dump.exists());
        boolean crashGuard = false;
        int stack = 0;
        // Looks for the crash guard plug-in and reads the stack size from the other checked
        // plug-in type; if that plug-in never started, stack stays 0 and the assertion fails.
        for (Object p : a_2.getStartedPlugins()) {
            crashGuard |= p instanceof com.bytedance.platform.godzilla.crash.a.a;
            if (p instanceof com.bytedance.platform.godzilla.sysopt.a) {
                stack = ((com.bytedance.platform.godzilla.sysopt.a) p).stackSize;
            }
        }
        assertTrue(crashGuard);
        assertEquals(524288, stack);

        // 5L * 24 * 3600 * 1000 = 432000000 ms, exactly five days ago, so an interval of exactly
        // five days already counts as passed.
        s.lastRemoveDumpTime.set(System.currentTimeMillis() - 5L * 24 * 3600 * 1000);
        // Unlike the tryAsyncInit call above, this run clears the dumps directory and stores a new
        // clearing time.
        service.asyncInit();
        assertFalse(dump.exists());
        // The new clearing time must fall within the last minute.
        assertTrue(System.currentTimeMillis() - s.lastRemoveDumpTime.get() < 60000);
    }

    @Test
    public void idleInitRunsVisionRepairsReportsPluginsAndInstallRecord() throws Exception {
        AppLaunchServiceImpl service = (AppLaunchServiceImpl) AppServiceManager.get(IAppLaunchService.class);
        AppSettings s = AppSettings.getInstance();
        // A 60000 ms repair delay, which the looper is later advanced past.
        s.ottRepairDelayTime.set(60000);
        s.mediaCodecCrashTryFix.set(1);
        s.disableAccessibility.set(1);
        // the lelink plug-in is installed, so its check service starts
        Mira.attachContext(app);
        File apk = new File(PluginDirHelper.getSourceFile("com.alvabex.tv.lelink", 1));
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // Cleared so the later check sees only repairs applied by this run.
        Repair.getApplied().clear();

        service.delayedInit();
        assertTrue(hasCallback(CrashType.ALL, com.alvabex.android.common.businesslib.common.app.crash.VisionHelper.class));
        assertNotNull(com.bytedance.vision.VisionDynamicPlugin.handle);
        assertTrue(AccessibilityHelper.isDisabled());
        assertTrue(app.getSharedPreferences("app_install_record", Context.MODE_PRIVATE).contains("first_launch_time"));
        // Drains the started-service intents until the check service appears, because other
        // services may have started first; every intent it inspects is consumed.
        waitFor(() -> {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (LelinkCheck.class.getName().equals(started.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });

        // Advances the simulated clock by the repair delay so the posted repair runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(s.ottRepairDelayTime.get()));
        assertTrue(Repair.getApplied().contains("stagefright4"));
        // After one simulated minute only the first hardware report exists; the later reports are
        // checked to be absent until their time comes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> hasEvent("ott_device_hardware_result_on_use_1min"));
        assertFalse(hasEvent("ott_device_hardware_result_on_use_5min"));
        // the CPU rate divides by the /proc/stat ticks between two reports: let real time pass as well
        Thread.sleep(100);
        // 1 + 4 = 5 simulated minutes in total, so the 5-minute report becomes due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        waitFor(() -> hasEvent("ott_device_hardware_result_on_use_5min"));
        Thread.sleep(100);
        // 5 + 5 = 10 simulated minutes, so the 10-minute report becomes due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> hasEvent("ott_device_hardware_result_on_use_10min"));
        // Removed so later tests do not find the plug-in installed.
        apk.delete();
    }

    @Test
    public void idleInitIsScheduledAfterLaunchFinished() throws Exception {
        // Marks the launch finished, which schedules idle init; idling one millisecond past
        // launchFinishedInitDelayTime lets a task due exactly at the delay run.
        com.alvabex.android.common.businesslib.common.monitor.MonitorHelper.setMainLaunchFinished();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(
                Duration.ofMillis(AppSettings.getInstance().launchFinishedInitDelayTime.get() + 1));
        try {
            waitFor(() -> app.getSharedPreferences("app_install_record", Context.MODE_PRIVATE).contains("first_launch_time"));
        } finally {
            // Clears the launch-finished flag set above even when waitFor fails.
            resetShared();
        }
    }

    @Test
    public void appQuitFromMainScreenRunsQuitSteps() {
        // Disabled first so the next assertions show that onQuit re-enables accessibility.
        AccessibilityHelper.disable();
        AppDataManager.getInstance().onQuit(app);
        assertTrue(LaunchManager.getInstance().isQuit());
        assertFalse(AccessibilityHelper.isDisabled());
        assertFalse(CronetPluginManager.getInstance().isCronetPluginInstalled());
    }
}
