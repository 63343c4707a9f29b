/*
 * Checks the consent gate in PrivacyApiHookHelper under Robolectric. Each test first resets the
 * gate's static latch by reflection, then stores the consent flag in one of the two preference
 * files that the gate reads. The tests show three things: a gated getter answers "" and logs under
 * ExceptionMonitor until consent exists, a consent once seen stays latched after its preferences
 * are cleared, and the local_test channel both throws and toasts.
 */
package com.alvabex.android.tv.hook;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.monitor.MonitorHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyGateTest {
    private BaseApplication app;

    @Before
    public void setUp() throws Exception {
        app = BaseApplication.getInst();
        // The latch is static and outlives a test, so without this reset a consent latched in one
        // test would make the next test start as consented.
        Field latch = PrivacyApiHookHelper.class.getDeclaredField("sIsPrivacyOk");
        latch.setAccessible(true);
        latch.set(null, false);
    }

    private void consent(String prefs) {
        // commit writes synchronously, so the next isPrivacyOk call already reads the new value.
        app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putBoolean("agreement_confirm", true).commit();
    }

    @Test
    public void gateFollowsStoredConsentOnFirstLaunch() {
        assertTrue(MonitorHelper.isNewUserFirstLaunch());
        assertFalse(PrivacyApiHookHelper.isPrivacyOk());
        // Without consent the gated getter does not reach the real lookup: it answers an empty
        // string and reports the call, which the log check on the next line confirms.
        assertEquals("", PrivacyApiHookHelper.getStringSystem(null, "android_id"));
        assertFalse(ShadowLog.getLogsForTag("ExceptionMonitor").isEmpty());

        consent("default_settings");
        assertTrue(PrivacyApiHookHelper.isPrivacyOk());
        // after consent the gated body runs the weaver's original, which the plain stand-in lacks
        assertNull(PrivacyApiHookHelper.getStringSystem(null, "android_id"));
    }

    @Test
    public void consentInPrivacyDialogPrefsAlsoCountsAndLatches() {
        consent("user_privacy_dialog");
        assertTrue(PrivacyApiHookHelper.isPrivacyOk());
        // The preferences are wiped here, yet the gate still answers true on the next line,
        // because the first true answer was latched.
        app.getSharedPreferences("user_privacy_dialog", Context.MODE_PRIVATE).edit().clear().commit();
        assertTrue(PrivacyApiHookHelper.isPrivacyOk());
    }

    @Test
    public void localTestChannelToastsAndThrows() {
        app.setChannel("local_test");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            PrivacyApiHookHelper.uploadException();
            fail("expected the local test channel to throw");
        } catch (RuntimeException e) {
            assertEquals("GR 风险，请高优解决", e.getMessage());
        }
        // The toast is posted to the main looper, so it shows only once the looper has run its
        // queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GR 风险，请高优解决", ShadowToast.getTextOfLatestToast());
        top.finish();
    }
}
