/*
 * Drives UrgentGuard through simulated quick restarts of one process, each tryFix call counting as
 * one start. Counts go to startup.json, orders come from a cached settings file written by
 * writeOrders, and a CountingHost records what the guard hands back. Delivering a message to the
 * main-handler hook makes the armed fix or screen run. Most checks go through await, because
 * results land after background work posts back to the main looper.
 */
package com.bytedance.urgent;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.os.Process;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.tv.application.TvHotfixHost;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crash-loop guard and the urgent event log, as the Application sets them going. */
@RunWith(RobolectricTestRunner.class)
public class UrgentGuardTest extends UrgentTestSupport {

    /**
     * Host that counts finished fixes and keeps each downloaded patch file, so tests can check how
     * many times the guard reported back.
     */
    static class CountingHost extends TvHotfixHost {
        int fixDone;
        final List<File> patches = new ArrayList<>();

        CountingHost() {
            super(BaseApplication.getInst());
        }

        @Override
        public void onUrgentFixDone() {
            fixDone++;
        }

        @Override
        public void onPatchDownloaded(File patchFile) {
            patches.add(patchFile);
        }
    }

    /**
     * Parses the guard's startup.json. On failure it returns an empty object, so optInt falls back
     * to its default.
     */
    private JSONObject startup() {
        try {
            return new JSONObject(AppFiles.readFile(app, "startup.json"));
        } catch (Exception e) { // read while being written
            return new JSONObject();
        }
    }

    /**
     * Builds a cached settings response holding one scene's orders. For example, scene "one_crash"
     * with a clear_dir order sits under data.app.urgent_orders.one_crash.
     */
    private void writeOrders(String scene, String orders) {
        AppFiles.writeFile(app, "urgent_settings", "{\"message\":\"success\",\"data\":{\"app\":{\"urgent_orders\":{\""
                + scene + "\":" + orders + "}}}}");
    }

    @Test
    public void quickStartsAreCountedAndAHealthyStartResetsThem() throws Exception {
        // the Application gave the guard its host at the start
        assertTrue(UrgentGuard.callback instanceof TvHotfixHost);
        // The first quick start only counts, giving FailCount 1, and runs no fix.
        assertFalse(UrgentGuard.tryFix(app));
        assertEquals(1, startup().getInt("FailCount"));
        // After fixDelayMillis without a crash the start counts as healthy, and the count is
        // written back as 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UrgentGuard.fixDelayMillis));
        assertTrue(await(() -> startup().optInt("FailCount", -1) == 0));
    }

    @Test
    public void secondQuickStartRunsTheOneCrashFix() throws Exception {
        CountingHost host = new CountingHost();
        UrgentGuard.setCallback(host);
        writeOrders("one_crash", "[{\"order\":\"clear_dir\",\"dir\":\"cache\"}]");
        File junk = new File(app.getCacheDir(), "junk");
        new FileOutputStream(junk).close();

        // The second quick start returns true and arms the one_crash fix, which waits until the
        // hook sees a component message.
        assertFalse(UrgentGuard.tryFix(app));
        assertTrue(UrgentGuard.tryFix(app));
        assertEquals(2, startup().getInt("FailCount"));
        mainHandlerCallback().handleMessage(Message.obtain(null, 100));

        assertFalse(junk.exists());
        assertEquals(1, host.fixDone);
        // the fix also fetched the hot patch and handed it to the host
        assertEquals("7.patch", host.patches.get(0).getName());
        String events = UrgentEventLog.loadEvents(app).toString();
        // Each run order logs its name, its scene and its result.
        assertTrue(events, events.contains("clear_dir") && events.contains("one_crash") && events.contains("success"));
        // the cached settings are handed over once, then deleted
        assertTrue(await(() -> !new File(app.getFilesDir(), "urgent_settings").exists()));
    }

    @Test
    public void fixRetriedOffTheMainThreadIsReportedOnceItHasRun() throws Exception {
        // A one-slot array lets the anonymous host record, at the moment the fix is reported done,
        // how many patches it already holds.
        final int[] patchesAtDone = {-1};
        CountingHost host = new CountingHost() {
            @Override
            public Map<String, Object> getCommonParams() {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // Network calls on the main looper throw here, so the fix only succeeds when
                    // it is retried on another thread.
                    throw new NetworkOnMainThreadException();
                }
                return super.getCommonParams();
            }

            @Override
            public void onUrgentFixDone() {
                patchesAtDone[0] = patches.size();
                super.onUrgentFixDone();
            }
        };
        UrgentGuard.setCallback(host);
        UrgentGuard.tryFix(app);
        UrgentGuard.tryFix(app);
        mainHandlerCallback().handleMessage(Message.obtain(null, 100));
        assertTrue(await(() -> host.fixDone == 1));
        // One patch held at that moment shows the patch is handed over before the fix is reported
        // done.
        assertEquals(1, patchesAtDone[0]);
    }

    @Test
    public void patchSignedWithAnotherKeyIsDeletedAndNotHandedOn() throws Exception {
        CountingHost host = new CountingHost();
        UrgentGuard.setCallback(host);
        // A patch signed with a fresh key does not match the certificate setUp gave the app, so
        // the signature check fails.
        server.setPatch(signedPatch(newKey()));
        assertFalse(UrgentGuard.tryFix(app));
        assertTrue(UrgentGuard.tryFix(app));
        mainHandlerCallback().handleMessage(Message.obtain(null, 100));
        assertTrue(host.patches.isEmpty());
        assertFalse(new File(app.getFilesDir(), "patch/download/7.patch").exists());
        String events = UrgentEventLog.loadEvents(app).toString();
        assertTrue(events, events.contains("patch") && events.contains("fail"));
    }

    @Test
    public void thirdQuickStartShowsTheUrgentScreenOrRunsTheBackgroundFix() throws Exception {
        CountingHost host = new CountingHost();
        UrgentGuard.setCallback(host);
        assertFalse(UrgentGuard.tryFix(app));
        assertTrue(UrgentGuard.tryFix(app));
        assertTrue(UrgentGuard.tryFix(app));
        // The third quick start resets the count to 0, so the next loop counts from the beginning
        // again.
        assertEquals(0, startup().getInt("FailCount"));
        mainHandlerCallback().handleMessage(Message.obtain(null, 100));
        Intent started = shadowOf(app).getNextStartedActivity();
        // NEW_TASK is set because the screen is started from the application, not from an
        // activity.
        assertEquals(UrgentActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Showing the screen kills the process and runs no fix.
        assertEquals(0, host.fixDone);

        // another loop, whose first component is a service
        UrgentGuard.tryFix(app);
        UrgentGuard.tryFix(app);
        // With the count back at 0, the third start of this loop again returns true.
        assertTrue(UrgentGuard.tryFix(app));
        mainHandlerCallback().handleMessage(Message.obtain(null, 114));
        // Message 114 takes the background path: one fix runs and one patch is handed on.
        assertEquals(1, host.fixDone);
        assertEquals(1, host.patches.size());
    }

    @Test
    public void hookWaitsForAKnownComponentAndFiresOnce() throws Exception {
        CountingHost host = new CountingHost();
        UrgentGuard.setCallback(host);
        UrgentGuard.tryFix(app);
        UrgentGuard.tryFix(app);
        UrgentGuard.tryFix(app);
        Handler.Callback hook = mainHandlerCallback();
        hook.handleMessage(Message.obtain(null, 1));
        // The first unknown message leaves the hook waiting.
        assertEquals(0, host.fixDone);
        // the second unknown message counts as a background start
        hook.handleMessage(Message.obtain(null, 1));
        assertEquals(1, host.fixDone);
        hook.handleMessage(Message.obtain(null, 114));
        hook.handleMessage(Message.obtain(null, 100));
        // Once the fix has fired, later messages do nothing: no second fix, and no screen.
        assertEquals(1, host.fixDone);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void slowRestartStartsTheCountAgain() throws Exception {
        // A last start 60 s ago is too old to count as quick.
        AppFiles.writeFile(app, "startup.json", "{\"LastStart\":" + (System.currentTimeMillis() - 60000) + ",\"FailCount\":2,\"disabled_one\":true}");
        assertFalse(UrgentGuard.tryFix(app));
        // The count starts again at 1, while the disabled_one flag survives the rewrite.
        assertEquals(1, startup().getInt("FailCount"));
        assertTrue(startup().getBoolean("disabled_one"));
        // One counted start arms nothing, so no hook is set on the main handler.
        assertEquals(null, mainHandlerCallback());
    }

    @Test
    public void recordedEventsAreUploadedThroughTheHostAfterTheDelay() throws Exception {
        // sEvents is static and outlives a single test, so it is emptied before counting.
        AppLogNewUtils.sEvents.clear();
        UrgentEventLog.recordEvent(app, "clear_all", "main_background", "success");
        UrgentGuard.tryFix(app);
        // Recorded events are not uploaded during tryFix itself.
        assertEquals(null, urgentEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UrgentGuard.fixDelayMillis));
        assertTrue(await(() -> urgentEvent() != null));
        AppLogNewUtils.Event event = urgentEvent();
        assertEquals("clear_all", event.params.getString("order"));
        assertEquals("main_background", event.params.getString("level"));
        // Once uploaded, the events are removed from the local log.
        assertTrue(await(() -> UrgentEventLog.loadEvents(app).length() == 0));
    }

    @Test
    public void cachedSettingsAreHandedOverOnce() throws Exception {
        final String[] got = new String[2];
        AppFiles.writeFile(app, "urgent_settings", "{\"message\":\"success\"}");
        // The cached file's text reaches the callback unchanged, and the file is then deleted.
        UrgentGuard.loadSettings(app, response -> got[0] = response);
        assertEquals("{\"message\":\"success\"}", got[0]);
        assertTrue(await(() -> !new File(app.getFilesDir(), "urgent_settings").exists()));
        UrgentGuard.loadSettings(app, response -> got[1] = response);
        // With the file gone, the second load leaves got[1] null.
        assertEquals(null, got[1]);
        assertNotNull(got[0]);
    }

    /**
     * Returns the first logged event named urgent_event, or null when there is none.
     */
    private static AppLogNewUtils.Event urgentEvent() {
        for (AppLogNewUtils.Event e : AppLogNewUtils.sEvents) {
            if ("urgent_event".equals(e.name)) {
                return e;
            }
        }
        return null;
    }
}
