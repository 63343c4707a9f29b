/*
 * Drives the new-user consent dialog and its hint dialog through key presses and clicks on a 1080p
 * TV configuration. The tests check stored consent, the privacy hook flag, the detail screens, the
 * scroll arrows and focus, and the give-up path. setUp resets the static latches, builds
 * MainActivity and keeps the dialog it showed; disagree() is the shared route from the consent
 * dialog to the hint dialog. Consent is read both from two SharedPreferences files and from
 * PrivacyApiHookHelper.isPrivacyOk.
 */
package com.alvabex.android.privacy;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvabex.android.privacy.detail.PrivacyDetailActivity;
import com.alvabex.android.tv.hook.PrivacyApiHookHelper;
import com.alvabex.android.tv.module.home.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

import static com.alvabex.android.privacy.HomeTestSupport.idle;
import static com.alvabex.android.privacy.HomeTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The consent dialog and the hint dialog as the home screen shows them to a new user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class HomePrivacyDialogTest {
    private MainActivity activity;
    private NewUserPrivacyDialog dialog;

    @Before
    public void setUp() {
        HomeTestSupport.newUserStart();
        // setup() takes the activity through create, start and resume, and the consent dialog is
        // expected to be showing afterwards.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = (NewUserPrivacyDialog) ShadowDialog.getLatestDialog();
        idle(500);
    }

    private static boolean storedConsent(String file) {
        // A missing file or key reads as false, so only an explicit true counts as stored consent.
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE)
                .getBoolean("agreement_confirm", false);
    }

    private NewUserPrivacyHintDialog disagree() {
        // Agree has focus first, so one right arrow should land on Disagree; the assert stops the
        // test if focus went elsewhere.
        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(dialog.disagreeButton.isFocused());
        // Center clicks Disagree, and 300 ms of looper time lets the hint dialog show before it is
        // taken as the latest dialog.
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(300);
        return (NewUserPrivacyHintDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeStoresConsent() {
        // The flag starts false because setUp reset it.
        assertFalse(PrivacyApiHookHelper.isPrivacyOk());
        assertTrue(dialog.agreeButton.isFocused());

        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);

        assertFalse(dialog.isShowing());
        // Consent must be written to both preference files.
        assertTrue(storedConsent("default_settings") && storedConsent("user_privacy_dialog"));
        assertTrue(PrivacyApiHookHelper.isPrivacyOk());
    }

    @Test
    public void disagreeShowsTheHintDialog() {
        NewUserPrivacyHintDialog hint = disagree();

        assertFalse(dialog.isShowing());
        assertTrue(hint.isShowing());
        assertFalse(PrivacyApiHookHelper.isPrivacyOk());
    }

    @Test
    public void linksOpenTheirScreen() {
        dialog.userAgreementLink.performClick();
        // getNextStartedActivity removes the intent from the queue, so each call sees the activity
        // that the preceding click started.
        assertEquals("用户协议", detailTitle(shadowOf(activity).getNextStartedActivity()));
        dialog.privacyPolicyLink.performClick();
        assertEquals("隐私政策", detailTitle(shadowOf(activity).getNextStartedActivity()));
    }

    private static String detailTitle(Intent intent) {
        assertEquals(PrivacyDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the detail screen from the very intent the click produced, so the title checked
        // is the one that intent leads to.
        Activity screen = Robolectric.buildActivity(PrivacyDetailActivity.class, intent).setup().get();
        return ((TextView) screen.findViewById(R.id.tv_privacy_detail_title)).getText().toString();
    }

    @Test
    public void arrowsFollowTheScrollAndBackIsConsumed() {
        ScrollView scroll = dialog.contentScrollView;
        // The largest scroll offset, which is the child's measured height minus the visible
        // height; if it were 0 there would be nothing to scroll and the arrow checks would mean
        // nothing.
        int bottom = scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight();
        assertTrue("content taller than its window", bottom > 0);

        // Half-way down, both arrows show.
        scrollTo(scroll, bottom / 2);
        assertEquals(View.VISIBLE, dialog.upArrow.getVisibility());
        assertEquals(View.VISIBLE, dialog.downArrow.getVisibility());
        // Disagree is focused first, so the next check can see that reaching the bottom moves
        // focus to Agree.
        dialog.disagreeButton.requestFocus();
        scrollTo(scroll, bottom);
        assertEquals(View.VISIBLE, dialog.upArrow.getVisibility());
        assertEquals(View.INVISIBLE, dialog.downArrow.getVisibility());
        assertTrue("the bottom focuses Agree", dialog.agreeButton.isFocused());
        // Back at the top, only the down arrow shows.
        scrollTo(scroll, 0);
        assertEquals(View.INVISIBLE, dialog.upArrow.getVisibility());
        assertEquals(View.VISIBLE, dialog.downArrow.getVisibility());

        dialog.userAgreementLink.requestFocus();
        // Back pressed with a link focused: the dialog stays open, the activity keeps running and
        // focus jumps to Agree.
        press(dialog, KeyEvent.KEYCODE_BACK);
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue("back moves focus to Agree", dialog.agreeButton.isFocused());
    }

    /** Scrolls, then tells the scroll listeners as the window's next draw would. */
    private static void scrollTo(ScrollView scroll, int y) {
        // scrollTo moves the content, but tree-observer scroll listeners are told only in a draw
        // pass, so the hidden dispatchOnScrollChanged is called reflectively to tell them now.
        scroll.scrollTo(0, y);
        try {
            Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
            dispatch.setAccessible(true);
            dispatch.invoke(scroll.getViewTreeObserver());
        } catch (ReflectiveOperationException e) {
            // A missing hidden method fails the test as an AssertionError instead of a checked
            // exception.
            throw new AssertionError(e);
        }
        // Runs any work the scroll listeners posted.
        idle(0);
    }

    @Test
    public void hintAgreeAndContinueStoresConsent() {
        NewUserPrivacyHintDialog hint = disagree();
        // Agree is focused first on the hint dialog, so center presses it.
        assertTrue(hint.agreeButton.isFocused());

        press(hint, KeyEvent.KEYCODE_DPAD_CENTER);

        assertFalse(hint.isShowing());
        assertTrue(PrivacyApiHookHelper.isPrivacyOk());
    }

    @Test
    public void hintBackReturnsToTheFirstDialog() {
        NewUserPrivacyHintDialog hint = disagree();
        // The back key changes nothing; leaving the hint takes the explicit back-button click
        // below.
        press(hint, KeyEvent.KEYCODE_BACK);
        assertTrue("the back key itself is consumed", hint.isShowing());

        hint.findViewById(R.id.layout_tv_privacy_dialog_button_back).performClick();
        idle(300);

        assertFalse(hint.isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        // A new consent dialog instance must show, not the one that was dismissed when Disagree
        // was chosen.
        assertTrue(again instanceof NewUserPrivacyDialog && again != dialog && again.isShowing());
    }

    @Test
    public void hintGiveUpFinishesActivitiesAndStopsServices() {
        NewUserPrivacyHintDialog hint = disagree();
        Application app = RuntimeEnvironment.getApplication();
        SecurityManager before = System.getSecurityManager();
        // The security manager allows every permission check, including the one that
        // setSecurityManager itself makes in the finally block. It turns System.exit into a thrown
        // ExitTrapped, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped();
            }
        });
        try {
            hint.disagreeButton.performClick();
            // Reached only if the click returned without calling System.exit.
            throw new AssertionError("give up did not exit");
        } catch (ExitTrapped expected) {
            // System.exit(0) was reached
        } finally {
            // Restored even when the test fails, so later tests run with the previous security
            // manager.
            System.setSecurityManager(before);
        }

        assertTrue(activity.isFinishing());
        Set<String> stopped = new HashSet<>();
        // Drains every stopped-service intent the application recorded into a set of class names,
        // so their order does not matter.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.contains("com.ss.android.socialbase.downloader.downloader.DownloadService"));
        assertTrue(stopped.contains("com.ss.android.socialbase.downloader.notification.DownloadNotificationService"));
        assertTrue(stopped.contains("com.alvabex.android.common.businesslib.common.app.LelinkCheck"));
        // Giving up leaves consent unset.
        assertFalse(PrivacyApiHookHelper.isPrivacyOk());
    }

    /**
     * A type of its own, so the catch takes only the trapped exit and not any other
     * SecurityException.
     */
    private static class ExitTrapped extends SecurityException {
    }
}
