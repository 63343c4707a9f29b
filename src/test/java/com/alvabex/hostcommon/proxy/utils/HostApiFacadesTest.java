/*
 * Exercises host-side facade utilities under Robolectric: build and channel lookups, replaced
 * resources, launch tracing, error monitoring, impression recorders, activity helpers, the
 * background handler, a delayed runnable queue and logger redirection. Most results are observed
 * through side effects, such as ShadowLog entries, shadow activity state or strings collected by
 * callbacks, rather than through return values. Several tests change static configuration (the
 * channel tag, the channel info store, the event sender host and the Logger writer), and only the
 * channel tag is put back afterwards.
 */
package com.alvabex.hostcommon.proxy.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Log;

import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.common.businesslib.channel.ChannelInfoStore;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.useragent.UserAgentInfo;
import com.alvabex.android.common.businesslib.common.monitor.LaunchTraceUtils;
import com.alvabex.android.common.businesslib.common.util.RunnableQueue;
import com.alvabex.android.tv.hostbase.ActivityCompatApi23;
import com.alvabex.android.tv.log.ILoggerWriterWrapper;
import com.alvabex.hostcommon.proxy.common.appdata.AppData;
import com.alvabex.hostcommon.proxy.common.impression.ImpressionHelper;
import com.alvabex.hostcommon.proxy.common.thread.HandlerThreadProxyUtils;
import com.bytedance.common.utility.Logger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostApiFacadesTest {

    /**
     * Scans every ShadowLog entry recorded for the tag and returns true at the first message
     * containing the fragment; a tag with no entries gives false.
     */
    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hostBuildAndResources() throws Exception {
        // Saves the static tag so the finally block restores it even when an assertion fails,
        // keeping "bestv" or "other" from reaching later tests.
        String tag = ChannelConfig.tvChannelTag;
        try {
            ChannelConfig.tvChannelTag = "bestv";
            assertEquals("bestv", HostBuildUtils.getCooperationPartner());
            // Any tag other than "bestv" is expected to give an empty partner, not the tag itself.
            ChannelConfig.tvChannelTag = "other";
            assertEquals("", HostBuildUtils.getCooperationPartner());
        } finally {
            ChannelConfig.tvChannelTag = tag;
        }
        // Login is expected to be enabled exactly when the channel does not hide it.
        assertEquals(!ChannelConfig.hideLogin, HostBuildUtils.isEnableLogin());
        assertEquals(ChannelConfig.packageType, HostBuildUtils.getPackageType());
        assertEquals("", HostBuildUtils.getGitBranchName());

        // Replaces the whole info store; the string lookup reads "partner", and the boolean lookup
        // returns the stored value for "flag" but the caller's default for the absent key.
        ChannelInfoStore.setInfo(new JSONObject("{\"partner\":\"p1\",\"flag\":true}"));
        assertEquals("p1", HostBuildUtilsCompactApp320.getStringInfo("partner"));
        assertTrue(HostBuildUtilsCompactApp320.getBooleanInfo("flag", false));
        assertTrue(HostBuildUtilsCompactApp320.getBooleanInfo("absent", true));

        Drawable logo = HostResourceProxy.getReplacedIptvLogo();
        // Requires a decoded bitmap wider than one pixel, not merely any BitmapDrawable.
        assertTrue(logo instanceof BitmapDrawable && logo.getIntrinsicWidth() > 1);
        assertTrue(HostResourceProxy.getReplacedAboutLogo() instanceof BitmapDrawable);
        // Pins the entry names behind two fixed ids, so a resource change that renumbers them
        // fails here.
        assertEquals("default_placeholder", BaseApplication.getInst().getResources().getResourceEntryName(0x7f020094));
        assertEquals("default_fallback", BaseApplication.getInst().getResources().getResourceEntryName(0x7f020093));
    }

    @Test
    public void launchTracesAndMonitors() throws Exception {
        // A matched start and end for the same pair logs "launch home" under the LaunchTrace tag.
        LaunchTraceProxyUtils.startSpan("launch", "home");
        LaunchTraceProxyUtils.endSpan("launch", "home");
        assertTrue(logged("LaunchTrace", "launch home"));
        LaunchTraceProxyUtils.startSpan("launch", "cancelled");
        // Cancelling between start and end must suppress the span, so no LaunchTrace entry may
        // mention "cancelled".
        LaunchTraceProxyUtils.cancelTrace();
        LaunchTraceProxyUtils.endSpan("launch", "cancelled");
        assertFalse(logged("LaunchTrace", "cancelled"));
        assertTrue(LaunchTraceProxyUtils.getAppStartTime() > 0);
        // The flag set through LaunchTraceUtils is read back through the compat facade.
        LaunchTraceUtils.setIsUpdatePluginLaunch(true);
        assertTrue(LaunchTraceProxyUtilsCompat324.isUpdatePluginLaunch());

        MonitorVideo.monitorApiError(10, 30, "/api/feed", "feed", "timeout", 2, new JSONObject());
        MonitorVideo.monitorException("com.example.Boom", "boom");
        // The logged line puts the name before the path and reports 30 − 10 = 20ms, then the count
        // 2 and the error text.
        assertTrue(logged("ErrorReporter", "feed /api/feed 20ms 2 timeout"));
        assertTrue(logged("ErrorReporter", "com.example.Boom: boom"));
        // The log type switch is expected to be off for any key.
        assertFalse(MonitorVideo.getLogTypeSwitch("any"));

        // Recorders are cached per type and key: the same pair gives one instance, a different
        // type another.
        assertSame(ImpressionHelper.getImpressionRecorder(1, "home"), ImpressionHelper.getImpressionRecorder(1, "home"));
        assertNotSame(ImpressionHelper.getImpressionRecorder(1, "home"), ImpressionHelper.getImpressionRecorder(2, "home"));
        assertEquals(ImpressionHelper.getSessionId(), ImpressionHelper.getSessionId());

        // The AppData setter writes through to the UserAgentInfo singleton.
        AppData.setEventSenderHost("127.0.0.1:9");
        assertEquals("127.0.0.1:9", UserAgentInfo.getInstance().getEventSenderHost());
    }

    /**
     * Records the request code handed to the validator, so the test can tell ActivityCompatApi23
     * invoked it.
     */
    static class PermissionActivity extends Activity implements ActivityCompatApi23.RequestPermissionsRequestCodeValidator {
        /**
         * -1 means the validator has not been called.
         */
        int validated = -1;

        @Override
        public void validateRequestPermissionsRequestCode(int requestCode) {
            validated = requestCode;
        }
    }

    @Test
    public void uiHelpers() throws Exception {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // The "none" transition leaves no pending enter animation, so the shadow reports id 0.
        ActivityTransUtils.overrideActivityAnim(activity, ActivityTransUtils.TYPE_ACTIVITY_TRANS_NONE);
        assertEquals(0, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        // Request code 7 must reach both the validator and the shadowed permission request.
        ActivityCompatApi23.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 7);
        assertEquals(7, activity.validated);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.finish();
        // Runs on an already finishing activity; the test only requires that it does not throw.
        InputMethodManagerUtil.tryFixMemoryLeakOnDestroy(activity);

        final CountDownLatch ran = new CountDownLatch(1);
        // A one-element array lets the lambda hand back the thread, since captured locals must be
        // effectively final.
        final Thread[] on = new Thread[1];
        HandlerThreadProxyUtils.getBackgroundHandler().post(() -> {
            on[0] = Thread.currentThread();
            ran.countDown();
        });
        // The five-second timeout turns a stalled handler thread into a failure instead of a hang.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertSame(HandlerThreadProxyUtils.getHandlerThread(), on[0]);

        final List<String> done = new ArrayList<>();
        Runnable kept = () -> done.add("kept");
        Runnable removed = () -> done.add("removed");
        RunnableQueue queue = new RunnableQueue();
        queue.addTask(kept);
        queue.addTask(removed);
        // Removing a queued task before dispatch must keep it from ever running.
        queue.removeTask(removed);
        // Tasks are delayed by 500 ms: after 400 ms nothing has run, and after another 200 ms (600
        // in all) only "kept" has.
        queue.dispatchPending(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(done.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, done.size());
        assertEquals("kept", done.get(0));
    }

    @Test
    public void loggerMigration() {
        final List<String> lines = new ArrayList<>();
        // Migration must be reported as supported before the writer is installed.
        assertTrue(HostApplicationUtils.isSupportMigrateXLog());
        // Each method records "level tag message"; the error overload with a throwable appends its
        // message, which is how "why" reaches the last assertion.
        HostApplicationUtils.migrateLoggerToXLog(new ILoggerWriterWrapper() {
            public void logI(String tag, String msg) { lines.add("I " + tag + " " + msg); }
            public void logI(String tag, String msg, Throwable e) { lines.add("I " + tag + " " + msg); }
            public void logD(String tag, String msg) { lines.add("D " + tag + " " + msg); }
            public void logD(String tag, String msg, Throwable e) { lines.add("D " + tag + " " + msg); }
            public void logW(String tag, String msg) { lines.add("W " + tag + " " + msg); }
            public void logW(String tag, String msg, Throwable e) { lines.add("W " + tag + " " + msg); }
            public void logV(String tag, String msg) { lines.add("V " + tag + " " + msg); }
            public void logV(String tag, String msg, Throwable e) { lines.add("V " + tag + " " + msg); }
            public void logE(String tag, String msg) { lines.add("E " + tag + " " + msg); }
            public void logE(String tag, String msg, Throwable e) { lines.add("E " + tag + " " + msg + " " + e.getMessage()); }
            public void logK(String marker, String content) { lines.add("K " + marker + " " + content); }
        });
        // After migration, Logger calls are routed to the writer above.
        Logger.i("Host", "started");
        Logger.e("Host", "failed", new IllegalStateException("why"));
        assertTrue(lines.contains("I Host started"));
        assertTrue(lines.contains("E Host failed why"));
    }
}
