/*
 * Checks that AppLogCompat adds a launch_type to every event and hands it to AppLogNewUtils, whose
 * static sEvents list the tests read. params() polls that list because delivery may happen on
 * another thread.
 */
package com.alvabex.hostcommon.proxy.common.applog;

import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppLogCompatTest {

    @Before
    public void setUp() {
        // sEvents is static, so it is cleared before each test to keep stale events from matching.
        AppLogNewUtils.sEvents.clear();
    }

    @After
    public void tearDown() {
        // The open-API flag is static; resetting it means later tests see launch_type apk again.
        AppLogCompat.sIsFromOpenApi = false;
    }

    /**
     * Returns the first event with the name, polling up to 100 times at 20 ms, about 2 s, and
     * throws AssertionError if none appears.
     */
    private static JSONObject params(String name) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (AppLogNewUtils.Event event : AppLogNewUtils.sEvents) {
                if (event.name.equals(name)) {
                    return event.params;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no event " + name);
    }

    @Test
    public void eventsGetLaunchTypeAndReachAppLog() throws Exception {
        AppLogCompat.onEventV3("app_start");
        assertEquals("apk", params("app_start").getString("launch_type"));

        // With the flag set, launch_type becomes openapi instead of apk.
        AppLogCompat.sIsFromOpenApi = true;
        AppLogCompat.onEventV3("click", new JSONObject().put("position", "home"));
        assertEquals("home", params("click").getString("position"));
        assertEquals("openapi", params("click").getString("launch_type"));

        // Trailing strings pair up as key and value. The unpaired "tab" is dropped, leaving page
        // plus launch_type, so length is 2.
        AppLogCompat.onEventV3("show", "page", "detail", "tab");
        assertEquals("detail", params("show").getString("page"));
        assertEquals(2, params("show").length());
    }

    @Test
    public void backgroundEventsArriveFromAnotherThread() throws Exception {
        // Sent from a background thread, so the polling in params() is what lets the event be
        // found.
        AppLogCompat.onEventV3BackgroundThread("bg", "k", "v");
        assertEquals("v", params("bg").getString("k"));
        assertEquals("apk", params("bg").getString("launch_type"));
    }
}
