/*
 * Checks host utilities against Robolectric's activity lifecycle and shadows: ActivityStack's
 * tracking and foreground/background notices, centered toasts, debug values kept in a config
 * store, tasks held until launch completes, and ALog forwarding to android.util.Log. Lifecycle and
 * looper steps are driven explicitly so each assertion sees a known state.
 */
package com.alvabex.hostcommon.proxy.utils;

import android.app.Activity;
import android.os.Looper;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostUtilsTest {

    @Test
    public void activityStackFollowsLifecycleAndTellsBackground() {
        final List<String> states = new ArrayList<>();
        ActivityStack.OnAppBackGroundListener listener = new ActivityStack.OnAppBackGroundListener() {
            @Override
            public void onAppBackground() {
                states.add("background");
            }

            @Override
            public void onAppForeground() {
                states.add("foreground");
            }
        };
        // The listener is registered twice, yet the expected list has one entry per transition, so
        // a duplicate registration must not double the notices.
        ActivityStack.addAppBackGroundListener(listener);
        ActivityStack.addAppBackGroundListener(listener);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The most recently set-up activity is on top, and the one before it is its predecessor.
        assertSame(second.get(), ActivityStack.getTopActivity());
        assertSame(first.get(), ActivityStack.getPreviousActivity(second.get()));
        assertFalse(ActivityStack.isAppBackGround());

        // Destroying the second activity and stopping the first leaves nothing started, so the app
        // counts as in the background.
        second.pause().stop().destroy();
        first.pause().stop();
        assertTrue(ActivityStack.isAppBackGround());
        // A stopped but not destroyed activity still counts as the valid top.
        assertSame(first.get(), ActivityStack.getValidTopActivity());
        assertEquals(0, ActivityStack.getStartedActivities().length);
        // Going into the foreground and leaving it each fire exactly once, in that order.
        assertEquals(java.util.Arrays.asList("foreground", "background"), states);
        // Unregisters so later tests do not append to this list.
        ActivityStack.removeAppBackGroundListener(listener);
    }

    @Test
    public void toastUtilsShowsCentredToasts() {
        ToastUtils.showCenterToast(BaseApplication.getInst(), "saved");
        // Drains the main looper before reading the latest toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        ToastUtils.showCenterToast(BaseApplication.getInst(), "");
        // The empty-text call adds no toast, so the count stays at one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void debugUtilsKeepValuesInConfigStore() {
        // An unset key returns the supplied default, even when that default is null.
        assertNull(DebugUtils.getBoolean("developer_hide_exit", null));
        DebugUtils.putBoolean("developer_hide_exit", true);
        DebugUtils.putString("developer_api", "localhost:8080");
        assertTrue(DebugUtils.getBoolean("developer_hide_exit", false));
        // The host IP is read from the "developer_api" value just stored.
        assertEquals("localhost:8080", DebugUtils.getHostIP());
        // Storing null clears the value, so the default false comes back.
        DebugUtils.putBoolean("developer_hide_exit", null);
        assertEquals(Boolean.FALSE, DebugUtils.getBoolean("developer_hide_exit", false));
        assertFalse(DebugUtils.isTestChannel());
    }

    @Test
    public void launchUtilsHoldTasksUntilLaunchFinished() {
        final List<String> ran = new ArrayList<>();
        LaunchUtils.onAppBackGround();
        // Going to the background resets the main-launch flag, so the next task must be held.
        assertFalse(LaunchUtils.isMainLaunchFinished());
        LaunchUtils.runTaskAfterLaunchFinished(() -> ran.add("a"));
        shadowOf(Looper.getMainLooper()).idle();
        // The task stays queued while the launch is unfinished, even with the looper drained.
        assertTrue(ran.isEmpty());
        // Finishing the launch releases held tasks onto the main looper, where the next idle runs
        // them.
        LaunchUtils.setMainLaunchFinished();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[]{"a"}, ran.toArray());
        // Finishing the main launch marks both cold and hot launches done.
        assertTrue(LaunchUtils.isMainColdLaunchFinished() && LaunchUtils.isMainHotLaunchFinished());
        assertTrue(LaunchUtils.isMainProcess());
        assertTrue(LaunchUtils.isNewUserFirstLaunch() && LaunchUtils.isNewOrUpgradeUserFirstLaunch());
    }

    @Test
    public void aLogPassesToTheFileLogger() {
        ALog.e("CoreTag", "boom", new IllegalStateException());
        // The message is logged under the given tag, and no log directory path is set here.
        assertEquals("boom", ShadowLog.getLogsForTag("CoreTag").get(0).msg);
        assertEquals("", ALog.getLogDirPath());
    }
}
