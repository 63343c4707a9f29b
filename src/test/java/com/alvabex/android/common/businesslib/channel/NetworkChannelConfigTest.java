/*
 * Robolectric tests of ChannelConfig's host and package-type setup. reload points the app's
 * sourceDir at an APK and reruns ChannelConfig's three private loaders by reflection, so each test
 * sees the channel data read from that file. ChannelConfig keeps its results in static state, so
 * restore clears the test-channel switch and reloads the real APK after every test. The tests
 * cover the channel file shipped with the app, developer overrides that apply only while a test
 * channel is stored, the defaults when no channel file can be read, and package-type resolution by
 * channel name.
 */
package com.alvabex.android.common.businesslib.channel;

import static org.junit.Assert.*;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.util.ConfigStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class NetworkChannelConfigTest {

    /** Runs ChannelConfig's load again, as its static init does, from the given APK path. */
    public static void reload(String apk) throws Exception {
        BaseApplication.getInst().getApplicationInfo().sourceDir = apk;
        // The same three loaders, in the same order as the static init; getDeclaredMethod with
        // setAccessible reaches them although they are private.
        for (String name : new String[]{"loadChannelInfo", "initHosts", "setDefaultTvChannelTag"}) {
            Method m = ChannelConfig.class.getDeclaredMethod(name);
            m.setAccessible(true);
            m.invoke(null);
        }
    }

    /** The built APK resources, which carry the app's assets. */
    public static String appApk() throws Exception {
        Properties p = new Properties();
        // Read from the test classpath; its android_resource_apk entry is the APK path that reload
        // needs.
        try (InputStream in = NetworkChannelConfigTest.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            p.load(in);
        }
        return p.getProperty("android_resource_apk");
    }

    @After
    public void restore() throws Exception {
        // An empty value turns the test channel off, so the next test starts from the file's own
        // settings.
        ConfigStore.getInstance().putString("enter_iptv_test_channel", "");
        reload(appApk());
    }

    @Test
    public void readsTheChannelFileShippedWithTheApp() throws Exception {
        reload(appApk());
        assertEquals("api.tv-partner-one.example", ChannelConfig.getApiHost());
        assertEquals("img.tv-partner-one.example", ChannelConfig.getImgHost());
        assertEquals("ws.tv-partner-one.example", ChannelConfig.getWebSocketHost());
        // The shipped file names the wasu package, which also sets the TV channel tag and the
        // stored package_type.
        assertTrue(ChannelConfig.isWasu());
        assertFalse(ChannelConfig.isIptvPackage());
        assertEquals("wasu", ChannelConfig.tvChannelTag);
        assertEquals("wasu", ChannelInfoStore.getString("package_type"));
    }

    @Test
    public void developerOverridesWinWhileTheTestChannelIsEntered() throws Exception {
        ConfigStore store = ConfigStore.getInstance();
        // Developer values count only while a test channel is entered, so this switch is set
        // first.
        store.putString("enter_iptv_test_channel", "1");
        store.putString("developer_package_type", "iptv_bestv");
        store.putString("developer_api", "127.0.0.1:8080");
        store.putBoolean("developer_hide_search", true);
        reload(appApk());
        // The developer API host replaces the one from the file.
        assertEquals("127.0.0.1:8080", ChannelConfig.getApiHost());
        // an empty developer host keeps the file's
        assertEquals("img.tv-partner-one.example", ChannelConfig.getImgHost());
        assertTrue(ChannelConfig.isBestv());
        assertTrue(ChannelConfig.isIptvPackage());
        assertTrue(ChannelConfig.hideSearch);
        // The iptv_bestv package type also turns on specifiedCert.
        assertTrue(ChannelConfig.specifiedCert);
    }

    @Test
    public void withoutAChannelFileTheBestvDefaultsApply() throws Exception {
        // A path with no APK behind it gives no channel file, so the bestv defaults apply.
        reload("/nonexistent.apk");
        assertTrue(ChannelConfig.isBestv());
        assertEquals("api.tv-partner-two.example", ChannelConfig.getApiHost());
        assertEquals("static.tv-partner-two.example", ChannelConfig.getCdnHost());
        assertEquals("bestv", ChannelConfig.tvChannelTag);
    }

    @Test
    public void packageTypeResolvesByChannel() {
        // joyu_sichuan turns default into iptv_wasu and anhui_bestv turns bestv into iptv_bestv,
        // while hebei and other leave the given type as it is.
        assertEquals("iptv_wasu", ChannelTypeResolver.resolvePackageType("default", "joyu_sichuan"));
        assertEquals("iptv_bestv", ChannelTypeResolver.resolvePackageType("bestv", "anhui_bestv"));
        assertEquals("bestv", ChannelTypeResolver.resolvePackageType("bestv", "hebei"));
        assertEquals("default", ChannelTypeResolver.resolvePackageType("default", "other"));
    }
}
