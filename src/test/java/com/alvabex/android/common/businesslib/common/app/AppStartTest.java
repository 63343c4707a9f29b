/*
 * Robolectric tests of the application's start. They cover identity read from the manifest, the
 * channel override by a stored test channel, and the device id rules before and after privacy
 * consent. setUp clears the privacy flag, the AppSettings singleton and both cached IMEI values,
 * since these statics would otherwise carry one test's state into the next.
 */
package com.alvabex.android.common.businesslib.common.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.monitor.MonitorHelper;
import com.alvabex.android.common.businesslib.common.util.ConfigStore;
import com.alvabex.android.tv.application.TvApplication;
import com.alvabex.android.tv.hook.PrivacyApiHookHelper;
import com.alvabex.android.tv.hook.TelephonyInfoCache;
import com.alvabex.android.tv.hostbase.service.IAppLaunchService;
import com.bytedance.module.container.AppServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private BaseApplication app;

    /**
     * Writes a private static field by reflection; used to reset singletons and flags between
     * tests.
     */
    static void resetStatic(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        app = BaseApplication.getInst();
        // Privacy consent starts off, so device ids are withheld until a test grants it.
        resetStatic(PrivacyApiHookHelper.class, "sIsPrivacyOk", false);
        // A null instance makes AppSettings build afresh, dropping values set by earlier tests.
        resetStatic(AppSettings.class, "instance", null);
        BaseApplication.mIMEIId = null;
        TelephonyInfoCache.imei = null;
        // Both IMEI caches and the cache time are reset, so each test's first read starts from
        // nothing.
        TelephonyInfoCache.imeiTime = 0;
    }

    @Test
    public void appStartFillsIdentityFromManifest() {
        Application created = RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's application class, and it must be the same object as
        // BaseApplication's instance.
        assertTrue(created instanceof TvApplication);
        assertSame(created, app);
        assertEquals("alvabex_tv", app.getAppName());
        assertEquals("Alvabex TV", app.getStringAppName());
        assertEquals("1.0.0", app.getVersion());
        assertEquals(1, app.getVersionCode());
        assertEquals("local", app.getChannel());
        assertEquals(451453, app.getAid());
        assertEquals(10000, app.getUpdateVersionCode());
        assertEquals(10000, app.getOriginUpdateVersionCode());
        assertEquals(1, app.getManifestVersionCode());
        assertEquals("1.0.0", app.getManifestVersion());
        assertTrue(app.isMainProcess());
        // The AB version is read through the settings value, so setting it shows up at once.
        AppSettings.getInstance().abVersion.set("ab_7");
        assertEquals("ab_7", app.getAbVersion());
        // Start has registered IAppLaunchService with AppServiceManager.
        assertNotNull(AppServiceManager.get(IAppLaunchService.class));
    }

    @Test
    public void setChannelKeepsGivenUnlessTestChannelStored() {
        app.setChannel("huawei");
        assertEquals("huawei", app.getChannel());
        // Empty and null channels are ignored, so huawei stays.
        app.setChannel("");
        app.setChannel(null);
        assertEquals("huawei", app.getChannel());
        // A stored test channel wins over any channel set later.
        ConfigStore.getInstance().putString("enter_iptv_test_channel", "iptv_test");
        try {
            app.setChannel("xiaomi");
            assertEquals("iptv_test", app.getChannel());
        } finally {
            // Cleared in finally, so a failed assertion doesn't leave the test channel set for the
            // tests that follow.
            ConfigStore.getInstance().putString("enter_iptv_test_channel", "");
        }
    }

    @Test
    public void deviceIdIsEmptyBeforeConsentAndReported() {
        // State is fresh, so this counts as a new user's first launch.
        assertTrue(MonitorHelper.isNewUserFirstLaunch());
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("imei-1");
        // Without consent the id is empty even though the telephony shadow has one, and the
        // blocked read is logged under ExceptionMonitor.
        assertEquals("", app.getDeviceId_2());
        assertFalse(ShadowLog.getLogsForTag("ExceptionMonitor").isEmpty());
    }

    @Test
    public void deviceIdAfterConsentIsCachedForIpcInterval() throws Exception {
        // Both phone-state permissions are granted and the agreement is stored as confirmed, so
        // the id may be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
        app.getSharedPreferences("user_privacy_dialog", Context.MODE_PRIVATE).edit().putBoolean("agreement_confirm", true).commit();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("imei-1");
        // With qualityIpcOpt at 1, the id is also cached outside the in-memory field.
        AppSettings.getInstance().qualityIpcOpt.set(1);
        assertEquals("imei-1", app.getDeviceId_2());

        shadowOf(tm).setDeviceId("imei-2");
        // Clearing the in-memory id alone doesn't force a new read: the telephony cache still
        // answers imei-1.
        BaseApplication.mIMEIId = null;
        assertEquals("imei-1", app.getDeviceId_2());

        AppSettings.getInstance().qualityIpcOpt.set(0);
        BaseApplication.mIMEIId = null;
        // With the option off, a short wait is enough for the cached value to lapse, so the new
        // imei-2 is read.
        Thread.sleep(5);
        assertEquals("imei-2", app.getDeviceId_2());
    }
}
