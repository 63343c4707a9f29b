/*
 * Launch service for the app. A static creator hands it to the module container under the
 * IAppLaunchService key. It extends the common launch sequence: main-process setup first runs the
 * base steps, then app bootstrap, long-connection registration, background preloading, the
 * anywhere-door helper and, when the setting allows, Fresco setup on a worker thread. On quit it
 * releases the Cronet plugin manager after the base quit handling.
 */
package com.alvabex.android.tv.service.launch;

import android.app.Application;

import com.bytedance.module.container.creator.Creator;
import com.bytedance.module.container.creator.SingletonCreatorWrapper;
import com.alvabex.android.common.businesslib.common.anywheredoor.AnyWhereDoorHelper;
import com.alvabex.android.common.businesslib.common.app.CommonLaunchService;
import com.alvabex.android.common.businesslib.common.app.UpdateLauncher;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.network.CronetPluginManager;
import com.alvabex.android.tv.startup.AppBootstrap;
import com.alvabex.android.tv.connection.LongConnectionListener;
import com.alvabex.android.tv.hostbase.service.IAppLaunchService;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.ss.android.common.AppContext;

public class AppLaunchServiceImpl extends CommonLaunchService {
    /**
     * get delegates to createService, which builds a new AppLaunchServiceImpl on each call;
     * SingletonCreatorWrapper wraps that creator, and getKey binds the result to
     * IAppLaunchService.
     */
    public static Creator<IAppLaunchService> creator() {
        return new SingletonCreatorWrapper<>(new Creator<IAppLaunchService>() {
            @Override
            public IAppLaunchService get(Object... params) {
                return createService(params);
            }

            public IAppLaunchService createService(Object... params) {
                return new AppLaunchServiceImpl();
            }

            @Override
            public Class<IAppLaunchService> getKey() {
                return IAppLaunchService.class;
            }
        });
    }

    @Override
    public void initApplication(Application application, AppContext appContext, String processName) {
        super.initApplication(application, appContext, processName);
    }

    @Override
    protected void initCommon(Application application) {
        super.initCommon(application);
    }

    @Override
    protected void registerLifecycleCallbacks() {
        super.registerLifecycleCallbacks();
    }

    private static boolean sInitialized;

    @Override
    protected void initMainProcess(Application application) {
        // The base main-process setup runs before any app-specific step, so those steps start
        // after it has finished.
        super.initMainProcess(application);
        AppBootstrap.init();
        LongConnectionListener.register();
        // Warms classes and the launch drawable off the main thread; installs the anywhere door.
        LaunchPreloader.Companion.getInstance().preloadInBackground(application);
        AnyWhereDoorHelper.init();
        // With async_init_fresco on (its default), Fresco is set up off the main thread instead of
        // in the base main-process setup.
        if (AppSettings.getInstance().asyncInitFresco.enable()) {
            // initFresco runs on a ThreadPlus worker, so code on the main thread that follows this
            // method can run before Fresco is ready.
            ThreadPlus.submitRunnable(() -> UpdateLauncher.getInstance().initFresco());
        }
    }

    @Override
    public void onAppQuit() {
        super.onAppQuit();
        // The Cronet plugin manager is released only after the base quit handling has completed.
        CronetPluginManager.getInstance().release();
    }
}
