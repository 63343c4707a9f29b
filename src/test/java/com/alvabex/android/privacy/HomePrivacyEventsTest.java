/*
 * Takes a new user through Disagree and then Agree on the hint dialog, against a local
 * PrivacyReportServer. It checks that the four reported events arrive with their parameters. setUp
 * must point the API host at the server before any event is sent, so the activity is built in the
 * test body and not in setUp. The server is shut down after each test.
 */
package com.alvabex.android.privacy;

import android.view.KeyEvent;

import com.alvabex.android.common.businesslib.common.network.NetHostUtils;
import com.alvabex.android.tv.module.home.view.MainActivity;
import com.alvabex.stubserver.LoopbackPlainHttp;
import com.alvabex.stubserver.PrivacyReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.alvabex.android.privacy.HomeTestSupport.idle;
import static com.alvabex.android.privacy.HomeTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The privacy events reach the report endpoint. PrivacyReporter fixes its host on first use, so this
 * class runs in a sandbox of its own (the extra instrumented package makes it one), where the API
 * host points at the loopback report server before the first event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi",
        instrumentedPackages = "com.alvabex.android.privacy.detail")
public class HomePrivacyEventsTest {
    private PrivacyReportServer server;

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.newUserStart();
        server = new PrivacyReportServer().start();
        // A plain http scheme with the local server's host and port, set before MainActivity
        // exists.
        NetHostUtils.setApiUrl("http", server.hostAndPort());
        LoopbackPlainHttp.install();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void showAndChoiceEventsReachTheEndpointWithTheirParameters() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        NewUserPrivacyDialog dialog = (NewUserPrivacyDialog) ShadowDialog.getLatestDialog();
        idle(500);
        // Right and then center chooses Disagree; after 300 ms the hint dialog is showing, and
        // center on it presses its focused Agree.
        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(300);
        NewUserPrivacyHintDialog hint = (NewUserPrivacyHintDialog) ShadowDialog.getLatestDialog();
        press(hint, KeyEvent.KEYCODE_DPAD_CENTER);

        // Waits up to 10 s for a report with this event name and returns its parameters keyed by
        // name.
        Map<String, String> show = server.awaitReport("coldstart_private_show", 10_000);
        assertNotNull(show);
        assertEquals("ott", show.get("app_name"));
        assertNotNull(show.get("timestamp"));
        assertNotNull(show.get("timeCheck"));
        // The value parameter is a JSON object string; for the show event it must carry duration
        // and vid_t2.
        JSONObject value = new JSONObject(show.get("value"));
        assertTrue(value.has("duration") && value.has("vid_t2"));

        // Each choice event carries the user's choice under the choice key of the same JSON value.
        Map<String, String> refused = server.awaitReport("coldstart_private_choice", 10_000);
        assertEquals("disagree", new JSONObject(refused.get("value")).getString("choice"));
        assertNotNull(server.awaitReport("coldstart_private_confirm_show", 10_000));
        Map<String, String> agreed = server.awaitReport("coldstart_private_confirm_choice", 10_000);
        assertEquals("agree", new JSONObject(agreed.get("value")).getString("choice"));
    }
}
