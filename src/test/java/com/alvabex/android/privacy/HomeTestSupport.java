/*
 * Puts the app's static launch state back to that of a fresh start, and drives dialogs with real
 * key input and virtual time. newUserStart writes private static fields, plus one AppDataManager
 * instance field, by reflection. press routes key events through the dialog's ViewRootImpl, and
 * idle advances the main looper's virtual clock. Tests call newUserStart before they build
 * MainActivity, then mix press and idle.
 */
package com.alvabex.android.privacy;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewRootImpl;

import com.alvabex.android.common.businesslib.common.app.AppDataManager;
import com.alvabex.android.common.businesslib.common.monitor.MonitorHelper;
import com.alvabex.android.tv.hook.PrivacyApiHookHelper;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the home area. Robolectric keeps the app's static state between tests in one
 * sandbox; the consent and first-show latches and the launch state are put back to a start's, as in
 * a new process (each test's app data starts empty, so a test's first start is a new user's).
 */
public class HomeTestSupport {

    /** A start of the app; the app data is kept. */
    public static void newUserStart() {
        set(PrivacyApiHookHelper.class, "sIsPrivacyOk", false);
        set(NewUserPrivacyDialog.class, "firstShowPending", true);
        set(NewUserPrivacyHintDialog.class, "firstShowPending", true);
        set(AppDataManager.class, "updateChecked", AppDataManager.getInstance(), false);
        set(MonitorHelper.class, "sNewUserFirstLaunch", null);
        set(MonitorHelper.class, "sColdLaunchFinished", false);
        set(MonitorHelper.class, "sHotLaunchFinished", false);
    }

    /**
     * Sends a key press (down and up) through the dialog window's input stages, as the system does,
     * so that arrows move the focus; the window gets the focus first. Then runs the main looper.
     */
    public static void press(Dialog dialog, int keyCode) {
        // The view root is where system key input enters the view tree, ahead of the focused view.
        ViewRootImpl root = dialog.getWindow().getDecorView().getViewRootImpl();
        // Without window focus the arrow keys would not move focus, so focus is granted once and
        // its posted work runs before the first key; later presses skip this step.
        if (!dialog.getWindow().getDecorView().hasWindowFocus()) {
            root.windowFocusChanged(true);
            idle(0);
        }
        // Both halves are sent because a click on DPAD_CENTER fires on the key up, not on the
        // down.
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Runs the work the keys posted without advancing time.
        idle(0);
    }

    /**
     * Moves the main looper's virtual clock forward by millis and runs every task that falls due
     * on the way; a value of 0 runs only what is due now.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Static field, so there is no target object.
     */
    private static void set(Class<?> owner, String name, Object value) {
        set(owner, name, null, value);
    }

    /**
     * getDeclaredField looks only in owner and not in its superclasses; any reflective failure
     * becomes an AssertionError, so a renamed field fails the test at once.
     */
    private static void set(Class<?> owner, String name, Object target, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
