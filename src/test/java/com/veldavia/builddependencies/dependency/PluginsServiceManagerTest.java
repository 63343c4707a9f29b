package com.veldavia.builddependencies.dependency;

import android.app.Application;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.tv.hostbase.service.IPluginService;
import com.alvabex.tv.plugin.application.service.PluginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginsServiceManagerTest {
    public interface Probe {
        Application app();
    }

    /** What a generated <interface>__sf_ly class would name. */
    public static class ProbeFactory implements IServiceFactory<Probe> {
        @Override
        public Probe newService(final Application application) {
            return () -> application;
        }
    }

    /** The generated lookup class of Probe. */
    public static class Probe__sf_ly {
        static final String FACTORY_CLASS_NAME = ProbeFactory.class.getName();
    }

    @org.junit.After
    @Before
    public void setUp() {
        ServiceManager.unregisterService(IPluginService.class);
        ServiceManager.unregisterService(Probe.class);
    }

    @Test
    public void registerGetAndUnregisterByClassName() {
        assertTrue(ServiceManager.registerService(IPluginService.class, PluginService.class.getName()));
        IPluginService first = ServiceManager.getService(IPluginService.class);
        assertTrue(first instanceof PluginService);
        assertFalse(ServiceManager.registerService(IPluginService.class, PluginService.class.getName()));
        assertSame(first, ServiceManager.getService(IPluginService.class));
        ServiceManager.unregisterService(IPluginService.class);
        assertNull(ServiceManager.getService(IPluginService.class));
        assertTrue(ServiceManager.registerService(IPluginService.class, PluginService.class.getName()));
        assertNotSame(first, ServiceManager.getService(IPluginService.class));
    }

    @Test
    public void registerByInstanceFirstWinsAndTypesAreChecked() {
        PluginService impl = new PluginService();
        assertFalse(ServiceManager.registerService(IPluginService.class, new Object()));
        assertFalse(ServiceManager.registerService(Probe.class, "com.example.Missing"));
        assertTrue(ServiceManager.registerService(IPluginService.class, impl));
        assertFalse(ServiceManager.registerService(IPluginService.class, new PluginService()));
        assertSame(impl, ServiceManager.getService(IPluginService.class));
        assertNull(ServiceManager.getService(PluginService.class));
    }

    @Test
    public void factoryFoundByGeneratedClassGetsTheApplicationAndTheAssetMapIsThere() throws Exception {
        Probe probe = ServiceManager.getService(Probe.class);
        assertSame(BaseApplication.getInst(), probe.app());
        assertSame(probe, ServiceManager.getService(Probe.class));
        // the asset holds no mapping in this build: an unmapped interface gets no service
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                BaseApplication.getInst().getAssets().open("xg_service_factory_map_config.txt")))) {
            assertTrue(r.readLine().startsWith("#"));
        }
        assertNull(ServiceManager.getService(Runnable.class));
    }
}
