/*
 * Robolectric tests of the host settings service as plug-ins reach it through the service
 * container. Lookup returns one shared instance that exposes AppSettings' values, preferences and
 * item descriptions. tryGetSettings fetches from a local stub server, applies the answer to
 * AppSettings, notifies registered listeners and caches the raw answer.
 */
package com.alvabex.android.common.businesslib.common.app.settings;

import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.common.businesslib.listener.AppSettingsListener;
import com.alvabex.android.common.businesslib.plugin.PluginsTestSupport;
import com.alvabex.android.tv.hostbase.service.IAppSettingService;
import com.alvabex.stubserver.LoopbackPlainHttp;
import com.alvabex.stubserver.SettingsServer;
import com.bytedance.frameworks.core.service.ServiceRegistry;
import com.bytedance.module.container.AppServiceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // The container name under which plug-ins look up the settings service.
        assertEquals("globalsetting", IAppSettingService.class
                .getAnnotation(AppServiceManager.ServiceName.class).name());
        IAppSettingService service = AppServiceManager.get(IAppSettingService.class);
        // Repeated lookups return the same instance.
        assertSame(service, AppServiceManager.get(IAppSettingService.class));

        // Written through AppSettings and read back through the service, showing both views share
        // the same data.
        AppSettings.getInstance().updateSettingsFromServer(
                new JSONObject("{\"ab_version\":\"ab_3\"}"));
        assertEquals("ab_3", service.getAppSetting().getString("ab_version"));
        assertEquals("ab_3", service.getAppSettingSp().getString("ab_version", null));
        assertEquals(AppSettings.getInstance().getAllItemDescs(), service.getAppSettingsItemDescs());
        assertTrue(((List<?>) service.getAppSettingsItemList()).contains(AppSettings.getInstance().abVersion));
    }

    @Test
    public void fetchedSettingsReachAppSettingsItsListenersAndTheUrgentCache() throws Exception {
        // The settings sit under data.app; urgent_orders travels inside them.
        String answer = "{\"data\":{\"app\":{\"ab_version\":\"ab_5\",\"urgent_orders\":{\"one_crash\":[]}}}}";
        SettingsServer server = new SettingsServer(answer).start();
        // Points the API host at the stub server so the fetch reaches it.
        ReflectionHelpers.setStaticField(ChannelConfig.class, "apiHost", server.hostAndPort());
        LoopbackPlainHttp.install();
        List<Object> heard = new CopyOnWriteArrayList<>();
        // A dynamic proxy acts as the listener: it records the argument of onSettingsUpdated and
        // returns false for boolean methods and null for all others.
        ServiceRegistry.registerService(AppSettingsListener.class, (AppSettingsListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AppSettingsListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSettingsUpdated")) heard.add(args[0]);
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "urgent_settings");
        // the plug-in asks the host's globalsetting service
        IAppSettingService service = AppServiceManager.get(IAppSettingService.class);
        service.tryGetSettings();
        // The fetch runs asynchronously; this waits until exactly one update has been heard.
        PluginsTestSupport.waitFor(() -> heard.size() == 1);
        assertEquals("ab_5", AppSettings.getInstance().abVersion.get());
        // The listener receives the app object, not the whole answer.
        assertEquals("ab_5", ((JSONObject) heard.get(0)).getString("ab_version"));
        // The cache file holds the full raw answer, read back as UTF-8.
        assertEquals(answer, new String(Files.readAllBytes(cache.toPath()), "UTF-8"));

        // a failed answer changes nothing; a failed remote config fetches nothing
        server.setStatus(500);
        service.onRemoteConfigUpdate(false);
        service.onRemoteConfigUpdate(true);
        // Two requests in total: the earlier fetch plus the one for true. The 300 ms sleep gives a
        // request for false time to appear, and the count staying at 2 shows none was made.
        PluginsTestSupport.waitFor(() -> server.requests().size() == 2);
        Thread.sleep(300);
        assertEquals(2, server.requests().size());
        // The 500 answer reaches no listener and leaves the cached answer unchanged.
        assertEquals(1, heard.size());
        assertEquals(answer, new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
        server.shutdown();
    }
}
