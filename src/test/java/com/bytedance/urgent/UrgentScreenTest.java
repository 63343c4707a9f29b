/*
 * Starts UrgentActivity with Robolectric against the loopback server and drives its launch, update
 * and exit tiles, back presses and focus changes. start() waits until the order request has
 * answered and the loading dialog is hidden, so every test begins from an idle screen. Results are
 * read from shadowed toasts, dialogs and started intents, and from the server's recorded requests.
 */
package com.bytedance.urgent;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.stubserver.UpdateServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The urgent screen: its three tiles, back keys and focus. */
@RunWith(RobolectricTestRunner.class)
public class UrgentScreenTest extends UrgentTestSupport {

    /**
     * setup() runs the activity through create, start and resume. await then keeps the main looper
     * idle while the request runs.
     */
    private UrgentActivity start() throws Exception {
        final UrgentActivity activity = Robolectric.buildActivity(UrgentActivity.class).setup().get();
        // the loading dialog stays up until the order request answers
        assertTrue(await(() -> activity.loadingDialog != null && !activity.loadingDialog.isShowing()));
        return activity;
    }

    @Test
    public void launchTileToastsAndStartsTheApp() throws Exception {
        UrgentActivity activity = start();
        // each creation posts one exception event to the monitor endpoint on the API host
        assertTrue(await(() -> server.exceptions.size() == 1));
        JSONObject payload = new JSONObject(server.exceptions.get(0));
        assertEquals("Urgent", payload.getJSONArray("data").getJSONObject(0).getString("message"));
        // The header's version_code is 1.
        assertEquals(1, payload.getJSONObject("header").getInt("version_code"));

        View launch = activity.findViewById(R.id.launch);
        launch.performClick();
        assertEquals(app.getString(R.string.start_launch), ShadowToast.getTextOfLatestToast());
        // The app is started only after a 500 ms delay, so the clock is moved past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.alvabex.android.tv.module.home.view.MainActivity", next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
        // the tile launches once
        launch.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A second click after the first launch starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updateTileDownloadsTheApkWhenThereIsNoOrder() throws Exception {
        // A stub update server offering version code 10001, "1.1.0", replaces the API host for
        // this test only. finally shuts it down even when an assertion fails.
        UpdateServer update = new UpdateServer(10001, "1.1.0").start();
        try {
            setStatic(ChannelConfig.class, "apiHost", update.hostAndPort());
            UrgentActivity activity = start();
            activity.findViewById(R.id.update).performClick();
            final Intent[] install = new Intent[1];
            assertTrue(await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The APK is offered through a FileProvider URI with read permission granted, rather
            // than as a file path.
            assertEquals("com.alvabex.android.tv.urgent.fileprovider", install[0].getData().getAuthority());
            assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            File apk = new File(app.getCacheDir(), "urgent/update.apk");
            // The download is stored as urgent/update.apk in the cache dir, byte for byte as
            // served.
            assertArrayEquals(update.apkBytes(), Files.readAllBytes(apk.toPath()));
        } finally {
            update.shutdown();
        }
    }

    @Test
    public void updateTileWithAnOrderRunsItInsteadOfDownloading() throws Exception {
        UrgentActivity activity = start();
        // The order is written after start(), so the click itself has to read the cached settings.
        AppFiles.writeFile(app, "urgent_settings", "{\"message\":\"success\",\"data\":{\"app\":{\"urgent_orders\":"
                + "{\"urgent_foreground_update\":[{\"order\":\"clear_dir\",\"dir\":\"cache\"}]}}}}");
        activity.findViewById(R.id.update).performClick();
        assertTrue(await(() -> UrgentEventLog.loadEvents(app).toString().contains("urgent_foreground_update")));
        assertTrue(await(() -> !activity.loadingDialog.isShowing()));
        // The short sleep gives any wrongly started download or install time to show up before the
        // check.
        Thread.sleep(200);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void exitTileAsksAndBackTwiceQuits() throws Exception {
        UrgentActivity activity = start();
        activity.findViewById(R.id.exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        // The first back press only closes the exit dialog.
        activity.onBackPressed();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The second shows the exit tip, and only a third press in a row finishes the activity.
        assertEquals(app.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void focusScalesTheTileAndHidesItsArrow() throws Exception {
        UrgentActivity activity = start();
        View launch = activity.findViewById(R.id.launch);
        View update = activity.findViewById(R.id.update);
        focus(update, true);
        // A focused tile grows to 1.16 times its size and hides its arrow; losing focus restores
        // scale 1.0 and the arrow.
        assertEquals(1.16f, update.getScaleX(), 0.001f);
        assertEquals(View.INVISIBLE, update.findViewById(R.id.arrow).getVisibility());
        focus(update, false);
        assertEquals(1.0f, update.getScaleX(), 0.001f);
        assertEquals(View.VISIBLE, update.findViewById(R.id.arrow).getVisibility());
        focus(launch, true);
        // The launch tile's arrow reads GONE once focused, not INVISIBLE.
        assertEquals(View.GONE, launch.findViewById(R.id.arrow).getVisibility());
    }

    /**
     * Calls the tile's listener directly, so no window focus is needed in the test.
     */
    private static void focus(View v, boolean hasFocus) {
        v.getOnFocusChangeListener().onFocusChange(v, hasFocus);
    }
}
