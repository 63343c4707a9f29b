package com.alvabex.android.common.businesslib.common.app.settings;

import com.alvabex.android.tv.hostbase.service.IAppSettingService;
import com.bytedance.module.container.AppServiceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HostApiSettingServiceTest {
    @After
    public void resetSettings() throws Exception {
        // AppSettings is a process-wide singleton; the next app start reads fresh preferences
        java.lang.reflect.Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }


    @Test
    public void pluginLookupAnswersTheSettings() throws Exception {
        assertEquals("globalsetting", IAppSettingService.class
                .getAnnotation(AppServiceManager.ServiceName.class).name());
        IAppSettingService service = AppServiceManager.get(IAppSettingService.class);
        assertSame(service, AppServiceManager.get(IAppSettingService.class));

        AppSettings.getInstance().updateSettingsFromServer(
                new JSONObject("{\"ab_version\":\"ab_3\"}"));
        assertEquals("ab_3", service.getAppSetting().getString("ab_version"));
        assertEquals("ab_3", service.getAppSettingSp().getString("ab_version", null));
        assertEquals(AppSettings.getInstance().getAllItemDescs(), service.getAppSettingsItemDescs());
        assertTrue(((List<?>) service.getAppSettingsItemList()).contains(AppSettings.getInstance().abVersion));
        service.tryGetSettings();
        service.onRemoteConfigUpdate(true);
        assertEquals("ab_3", AppSettings.getInstance().abVersion.get());
    }
}
