/*
 * Tests MainActivity's start for new and returning users under Robolectric. Every test begins with
 * HomeTestSupport.newUserStart. A returning user is made by storing the consent flag in the
 * user_privacy_dialog preferences, and basePluginInReach puts a built base plug-in package in the
 * download folder with its ABI and signature checks off before Mira starts. The tests then check
 * when the consent dialog shows, that the plug-in service is handed over only after consent, and
 * that back pressed twice quits.
 */
package com.alvabex.android.tv.module.home.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.plugin.XGPluginHelper;
import com.alvabex.android.privacy.HomeTestSupport;
import com.alvabex.android.privacy.NewUserPrivacyDialog;
import com.alvabex.android.tv.hook.PrivacyApiHookHelper;
import com.alvabex.android.tv.hostbase.service.IPluginService;
import com.alvabex.hostcommon.proxy.utils.LaunchUtils;
import com.alvabex.stubserver.PluginConfigServer;
import com.alvabex.tv.plugin.application.service.PluginService;
import com.bytedance.mira.Mira;
import com.bytedance.mira.helper.PluginDirHelper;
import com.veldavia.builddependencies.dependency.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class HomeMainActivityTest {

    @Before
    public void setUp() {
        HomeTestSupport.newUserStart();
    }

    private static void returningUser() {
        // The same flag and file that the privacy gate accepts as consent, so the activity starts
        // as if consent had been given before.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_privacy_dialog", Context.MODE_PRIVATE)
                .edit().putBoolean("agreement_confirm", true).commit();
    }

    @Test
    public void newUserSeesTheConsentDialog() {
        Robolectric.buildActivity(MainActivity.class).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NewUserPrivacyDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void firstStartLeftAtTheDialogAsksAgainUntilAStartHasFinished() {
        // The first start is finished while the dialog is still up, so no start has completed.
        Robolectric.buildActivity(MainActivity.class).setup().get().finish();
        // the next start, a new process with the app data kept
        HomeTestSupport.newUserStart();
        Robolectric.buildActivity(MainActivity.class).setup();
        // One dialog from each start: with no finished start, the second start asks again.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // consent given and the plug-in handed over: the plug-in finishes the main launch
        LaunchUtils.setMainLaunchFinished();
        HomeTestSupport.newUserStart();
        assertTrue(PrivacyApiHookHelper.isPrivacyOk());
    }

    /** The business plug-in's package is in reach of the plug-in framework, which starts. */
    private static void basePluginInReach() throws Exception {
        // Both checks are turned off so the generated package is accepted. The package is written
        // as tv.apk into the download folder with version 7, then Mira.start picks it up.
        AppSettings.getInstance().skipCheckPluginAbi.set(1);
        AppSettings.getInstance().skipCheckInternalPluginSign.set(1);
        try (FileOutputStream out = new FileOutputStream(new File(PluginDirHelper.getDownloadDir(), "tv.apk"))) {
            out.write(PluginConfigServer.buildPackage(XGPluginHelper.PLUGIN_BASE, 7));
        }
        Mira.start();
    }

    private static void waitForHandOff(MainActivity activity) throws Exception {
        // At most 500 rounds of idle(20) plus a 20 ms sleep, about 10 s of real waiting. It
        // returns without failing when no service arrives, so the caller's assertions report the
        // failure.
        for (int i = 0; i < 500 && activity.pluginService == null; i++) {
            HomeTestSupport.idle(20);
            Thread.sleep(20);
        }
    }

    @Test
    public void returningUserIsHandedToThePlugin() throws Exception {
        returningUser();
        basePluginInReach();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForHandOff(activity);

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.pluginService instanceof PluginService);
        // The activity holds the same instance that is registered with ServiceManager, not a
        // separate copy.
        assertSame(ServiceManager.getService(IPluginService.class), activity.pluginService);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void consentThenHandsOverToThePlugin() throws Exception {
        basePluginInReach();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Time passes with the dialog still open, to show that the plug-in being ready is not
        // enough for the hand-off.
        HomeTestSupport.idle(1000);
        assertNull("no hand-off before consent", activity.pluginService);

        HomeTestSupport.press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        waitForHandOff(activity);

        assertFalse(dialog.isShowing());
        assertTrue(activity.pluginService instanceof PluginService);
    }

    @Test
    public void backTwiceWithinTwoSecondsQuits() throws Exception {
        returningUser();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The first and second presses are 2.1 s apart, so the second does not quit. The third
        // comes within 2 s of the second, so it quits.
        activity.onBackPressed();
        Thread.sleep(2100);
        activity.onBackPressed();
        assertFalse("presses 2.1 s apart", activity.isFinishing());
        activity.onBackPressed();
        assertTrue("presses within 2 s", activity.isFinishing());
    }
}
