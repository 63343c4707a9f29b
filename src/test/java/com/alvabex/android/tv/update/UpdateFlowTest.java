/*
 * Runs the update service registered at app start against a local UpdateServer. It covers the
 * version check, offering the update screen, download, install intents, pre-download timing, and a
 * channel that installs through a silent installer. setUp clears cached singletons and
 * FileProvider roots by reflection, points ChannelConfig's api and cdn hosts at the stub server,
 * and tearDown puts them back. Work is awaited with a loop that idles the main looper and then
 * sleeps, so both main-thread posts and background threads make progress. Started activities are
 * read from the shadow application's queue, and each read consumes one.
 */
package com.alvabex.android.tv.update;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.common.businesslib.common.app.AppDataManager;
import com.alvabex.android.common.businesslib.common.app.BaseAppInfo;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.util.HttpUtils;
import com.alvabex.android.foundation.download.download.DownloadManager;
import com.alvabex.android.tv.R;
import com.alvabex.android.tv.business.update.UpdateActivity;
import com.alvabex.android.tv.hostbase.service.IAppLaunchService;
import com.alvabex.android.tv.hostbase.service.update.IUpdateService;
import com.alvabex.android.tv.module.home.view.MainActivity;
import com.alvabex.hostcommon.proxy.utils.AppUpgradeInstallUtils;
import com.alvabex.stubserver.LoopbackPlainHttp;
import com.alvabex.stubserver.UpdateServer;
import com.bytedance.module.container.AppServiceManager;
import com.demo.client.ServiceClient;
import com.tv.icntv.SilentInstallerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update check and download-and-install, from the update service the app registers at start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    private Application app;
    private UpdateServer server;
    private UpdateHelper helper;
    /**
     * Original ChannelConfig hosts, kept so tearDown can restore them.
     */
    private Object apiHost;
    private Object cdnHost;

    /**
     * Reads only ChannelConfig statics; writes go through setStatic, which takes any class.
     */
    private static Object getStatic(String name) throws Exception {
        Field field = ChannelConfig.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Up to 750 rounds of 20 ms, about 15 s. Each round idles the main looper before checking, so
     * posted callbacks run. It returns false on timeout instead of throwing, and callers assert
     * the result.
     */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The one-element array keeps the intent whose read ended the wait, since reading removes it
     * from the queue. The result is null if nothing starts within about 15 s.
     */
    private Intent awaitStartedActivity() throws Exception {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears cached singletons so no state from an earlier test carries over. The helper is
        // then fetched afresh from the registered service.
        setStatic(UpdateHelper.class, "sInstance", null);
        setStatic(DownloadManager.class, "sInstance", null);
        setStatic(ServiceClient.class, "instance", null);
        // each test has its own data folder, so the provider's cached roots are dropped
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The server advertises code 10001 named 1.1.0, above the app's own 10000 that the check
        // query reports.
        server = new UpdateServer(10001, "1.1.0").start();
        apiHost = getStatic("apiHost");
        cdnHost = getStatic("cdnHost");
        setStatic(ChannelConfig.class, "apiHost", server.hostAndPort());
        setStatic(ChannelConfig.class, "cdnHost", server.hostAndPort());
        LoopbackPlainHttp.install();
        helper = (UpdateHelper) AppServiceManager.get(IUpdateService.class).getUpdateHelper();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        setStatic(ChannelConfig.class, "apiHost", apiHost);
        setStatic(ChannelConfig.class, "cdnHost", cdnHost);
    }

    @Test
    public void newerVersionIsFoundAndOfferedFromTheHomeScreen() throws Exception {
        Field checked = AppDataManager.class.getDeclaredField("updateChecked");
        checked.setAccessible(true);
        // Resets the flag so building the home screen runs its update check again.
        checked.set(AppDataManager.getInstance(), false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // the home screen may start other screens first
        Intent offered;
        // Drains started intents until one targets UpdateActivity. If the queue stays empty, null
        // ends the loop and assertNotNull fails.
        do {
            offered = awaitStartedActivity();
        } while (offered != null && (offered.getComponent() == null
                || !UpdateActivity.class.getName().equals(offered.getComponent().getClassName())));
        assertNotNull(offered);
        assertEquals(UpdateActivity.class.getName(), offered.getComponent().getClassName());
        assertEquals("1.1.0", offered.getStringExtra(UpdateHelper.EXTRA_VERSION_NAME));
        assertTrue(helper.isCurrentVersionOut());
        assertEquals("1.1.0", helper.getLastVersion());
        // 10000 is the app's current code; because the server's 10001 is higher,
        // isCurrentVersionOut is true.
        assertEquals("10000", server.checks().get(0).queryParameter("update_version_code"));
        assertEquals("local", server.checks().get(0).queryParameter("channel"));
        // the refresh listener (BaseAppInfo) took the new version
        assertEquals(10001, BaseAppInfo.getInstance().getLastVersion());
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        server.setVersion(10000, "1.0.0");
        helper.startCheckUpdate();
        // Waits until the helper holds the server's code. An equal code must not open the update
        // screen.
        assertTrue(await(() -> helper.getVersionCode() == 10000));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(helper.isCurrentVersionOut());
        assertNull(helper.getUpdateReadyApk());
    }

    @Test
    public void serverErrorGivesTheMappedCode() throws Exception {
        server.setCheckStatus(500);
        helper.startCheckUpdate();
        assertTrue(await(() -> helper.getCheckErrorCode() != 0));
        // A 500 status maps to the same error code that HttpUtils gives a plain IOException.
        assertEquals(HttpUtils.getErrorCode(app, new IOException()), helper.getCheckErrorCode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadedApkIsRecordedThenInstalledThroughViewIntent() throws Exception {
        helper.startCheckUpdate();
        // The first started activity is the update offer; the install intent comes second.
        assertNotNull(awaitStartedActivity());
        final boolean[] finished = new boolean[2];
        helper.startDownload(success -> {
            finished[0] = true;
            finished[1] = success;
        });
        Intent install = awaitStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is shared through the app's FileProvider with a read grant, so the installer can
        // open it. NEW_TASK is needed because the start does not come from an activity.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.alvabex.android.tv.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = helper.getUpdateReadyApk();
        assertNotNull(apk);
        // The recorded apk matches the served bytes exactly.
        assertArrayEquals(server.apkBytes(), Files.readAllBytes(apk.toPath()));
        assertTrue(await(() -> finished[0]));
        assertTrue(finished[1]);
        // the host API's install, called by the plug-in from a service
        AppUpgradeInstallUtils.installApk4Upgrade(new ContextWrapper(app.getBaseContext()), apk);
        // A ContextWrapper over the base context is not an activity, so this install also carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void failedDownloadShowsOneToast() throws Exception {
        server.setApkStatus(404);
        helper.startCheckUpdate();
        assertNotNull(awaitStartedActivity());
        final boolean[] finished = new boolean[1];
        helper.startDownload(success -> finished[0] = true);
        assertTrue(await(() -> finished[0]));
        // Exactly one toast: a failed download is reported once.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preDownloadWaitsForItsDelaysAndExitCancelsIt() throws Exception {
        // Going by the timings below, the first value acts as a delay in seconds and the second as
        // delay days.
        server.setPreDownload(30, 0);
        helper.startCheckUpdate();
        assertNotNull(awaitStartedActivity());
        assertTrue(helper.needPreDownload());
        // quitting the app (the launch service's quit path) cancels the pending pre-download
        AppServiceManager.get(IAppLaunchService.class).onAppQuit();
        // 31 s passes the 30 s delay and the sleep gives a download thread time to run, yet no apk
        // appears after the quit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Thread.sleep(200);
        assertNull(helper.getUpdateReadyApk());

        // Restarting the pre-download: at 29 s there is still nothing, and 2 more seconds reach 31
        // s, past the delay.
        helper.startPreDownload();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        Thread.sleep(200);
        assertNull(helper.getUpdateReadyApk());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(await(() -> helper.getUpdateReadyApk() != null));
        // pre-downloading installs nothing
        assertNull(shadowOf(app).getNextStartedActivity());

        // a version known for less than its delay days is not pre-downloaded
        setStatic(UpdateHelper.class, "sInstance", null);
        // A fresh helper finds 1.2.0, which has been known for less than its 1-day delay. So
        // nothing downloads even with a 0 s delay.
        server.setVersion(10002, "1.2.0");
        server.setPreDownload(0, 1);
        helper = (UpdateHelper) AppServiceManager.get(IUpdateService.class).getUpdateHelper();
        helper.startCheckUpdate();
        assertNotNull(awaitStartedActivity());
        helper.startPreDownload();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(200);
        assertNull(helper.getUpdateReadyApk());
    }

    @Test
    public void anhuiInstallGoesToTheSilentInstaller() throws Exception {
        ((BaseApplication) app).setChannel("joyu_anhui");
        Intent bind = new Intent(SilentInstallerService.ACTION).setPackage(SilentInstallerService.PACKAGE);
        // Binding resolves to the stub SilentInstallerService, backed by an installer over the
        // package manager.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(SilentInstallerService.PACKAGE, SilentInstallerService.class.getName()),
                new SilentInstallerService.Installer(app, app.getPackageManager()));
        // as the app's start does on this channel
        AppUpgradeInstallUtils.initCustomizedInstallSDK(app);
        helper.startCheckUpdate();
        assertNotNull(awaitStartedActivity());
        helper.startDownload(null);
        // One package-installer session and no started activity show the apk went to the silent
        // installer, not a view intent.
        assertTrue(await(() -> app.getPackageManager().getPackageInstaller().getAllSessions().size() == 1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
