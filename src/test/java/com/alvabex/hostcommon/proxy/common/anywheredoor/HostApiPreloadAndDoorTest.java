/*
 * Checks two host compatibility wrappers. The first is the preload-on-host switch, which follows
 * server settings JSON, together with the launch schema captured from the first activity's intent.
 * The second is the anywhere-door switch, whose depend object app start installs. The AppSettings
 * singleton is dropped after each test so changed settings do not reach the next one.
 */
package com.alvabex.hostcommon.proxy.common.anywheredoor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.tv.anywheredoor.AnyDoorDepend;
import com.alvabex.hostcommon.proxy.common.homedata.PreloadOnHostUtils320Compat;
import com.ss.android.anywheredoor_api.AnyDoorManager;
import com.ss.android.anywheredoor_api.constant.AppType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HostApiPreloadAndDoorTest {
    @After
    public void resetSettings() throws Exception {
        // AppSettings is a process-wide singleton; the next app start reads fresh preferences
        java.lang.reflect.Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }


    @Test
    public void preloadOnHostReadsSettingAndLaunchSchema() throws Exception {
        // Off by default, before any server setting arrives.
        assertFalse(PreloadOnHostUtils320Compat.isPreloadOnHost());
        // The switch is read from tv_tech_config.preload_on_host, where 1 turns it on.
        AppSettings.getInstance().updateSettingsFromServer(new JSONObject("{\"tv_tech_config\":{\"preload_on_host\":1}}"));
        assertTrue(PreloadOnHostUtils320Compat.isPreloadOnHost());

        // The category and group_id query parameters become the schema's category and group id.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alvabex://home?category=movie&group_id=42"));
        Activity first = Robolectric.buildActivity(Activity.class, intent).setup().get();
        // A second activity without data changes nothing: the asserts still see the first
        // activity's uri and component.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("movie", PreloadOnHostUtils320Compat.getSchemaCategory());
        assertEquals("42", PreloadOnHostUtils320Compat.getSchemaGroupId());
        assertEquals(intent.getData(), PreloadOnHostUtils320Compat.getSchemaUri());
        assertEquals(first.getComponentName().getClassName(), PreloadOnHostUtils320Compat.getComponentName());
        PreloadOnHostUtils320Compat.removePreloadCacheInterceptor();
    }

    @Test
    public void anywhereDoorIsInstalledAtStartAndSwitches() {
        assertTrue(AnyDoorManager.getDepend() instanceof AnyDoorDepend);
        // Null means the switch was never set, and the door starts disabled.
        assertNull(AnyWhereDoorHelper328Compat.getAnywhereSwitch());
        assertFalse(AnyDoorManager.isEnabled());

        // switchEnable returns true for both directions, and the stored switch becomes a Boolean
        // that tracks isEnabled.
        assertTrue(AnyWhereDoorHelper328Compat.switchEnable(true));
        assertEquals(Boolean.TRUE, AnyWhereDoorHelper328Compat.getAnywhereSwitch());
        assertTrue(AnyDoorManager.isEnabled());
        assertTrue(AnyWhereDoorHelper328Compat.switchEnable(false));
        assertFalse(AnyDoorManager.isEnabled());

        AnyDoorDepend depend = (AnyDoorDepend) AnyDoorManager.getDepend();
        assertSame(BaseApplication.getInst(), depend.getContext());
        com.ss.android.anywheredoor_api.c.a info = depend.getAppInfo();
        assertEquals(String.valueOf(BaseApplication.getInst().getAid()), info.aid);
        assertEquals("1.0.0", info.versionName);
        // Spaces in the device model become '+'.
        assertEquals(android.os.Build.MODEL.replace(" ", "+"), info.deviceModel);
        assertNull(depend.getRouter());
        assertEquals(AppType.CN, depend.getAppType());
    }
}
