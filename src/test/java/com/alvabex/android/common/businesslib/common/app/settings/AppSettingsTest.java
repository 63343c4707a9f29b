/*
 * Robolectric tests of AppSettings loading items from the app_setting preferences, taking server
 * JSON and writing it back. setUp nulls the singleton by reflection so the next getInstance reads
 * the preferences afresh. Calling setUp again in the middle of a test simulates a cold restart.
 */
package com.alvabex.android.common.businesslib.common.app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        sp = BaseApplication.getInst().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    @Test
    public void loadsStoredValuesTakesServerJsonAndDescribesItems() throws Exception {
        // commit, not apply, so the values are written before getInstance reads them.
        sp.edit().putString("ab_version", "ab_9").putInt("alog_enable", 0).commit();
        AppSettings settings = AppSettings.getInstance();
        assertEquals("ab_9", settings.abVersion.get());
        assertFalse(settings.alogEnabled.enable());

        // Keys inside tv_tech_config are read from that nested object, while ab_version is read
        // from the root.
        settings.updateSettingsFromServer(new JSONObject("{\"ab_version\":\"ab_10\",\"tv_tech_config\":{\"alog_enable\":1,\"sensor_disable\":0}}"));
        assertEquals("ab_10", settings.abVersion.get());
        assertTrue(settings.alogEnabled.enable());
        assertFalse(settings.sensorDisabled.enable());
        // Absent from the JSON, so it keeps its default, which is enabled.
        assertTrue(settings.boxFallbackRepairDisabled.enable());
        assertEquals("ab_10", sp.getString("ab_version", null));
        assertEquals(1, sp.getInt("alog_enable", -1));

        assertEquals("是否启用启动优化，关闭 APM 的卡顿检测", settings.getAllItemDescs().get("launch_logic_block_check_opt"));
    }

    @Test
    public void coldLaunchItemsKeepTheirValueUntilReloaded() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        // The stored value changes, but the in-memory cold-launch item stays off until a reload,
        // and the unknown key is never stored.
        settings.updateSettingsFromServer(new JSONObject("{\"tv_tech_config\":{\"quality_ipc_opt\":1},\"unknown\":5}"));
        assertFalse(settings.qualityIpcOpt.enable());
        assertEquals(1, sp.getInt("quality_ipc_opt", 0));
        assertFalse(sp.contains("unknown"));

        // Re-running setUp drops the instance, so the reloaded settings see the stored 1.
        setUp();
        assertTrue(AppSettings.getInstance().qualityIpcOpt.enable());
    }
}
