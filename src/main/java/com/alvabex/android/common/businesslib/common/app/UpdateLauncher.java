/*
 * Singleton holding the SDK init steps that the launch sequence calls one by one. Several steps
 * only write a debug log. The steps that do work set up TLS, https upgrade and network error
 * monitoring, WebView cookie sync, crash reporting with device data, the event log with a deferred
 * device-trait report, the app-info singleton and Fresco.
 */
package com.alvabex.android.common.businesslib.common.app;

import android.content.Context;

import com.alvabex.android.common.businesslib.common.app.devicetrait.AppTraitManager;
import com.alvabex.android.common.businesslib.common.app.useragent.UserAgentInfo;
import com.alvabex.android.common.businesslib.common.monitor.MonitorHelper;
import com.alvabex.android.foundation.image.network.ImageNetworkFetcher;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.Npth;
import com.bytedance.frameworks.baselib.network.http.ok3.impl.OkHttp3Builder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;
import com.ss.android.common.AppContext;
import com.ss.android.common.applog.AppLog;
import com.ss.android.deviceregister.base.RegistrationHeaderHelper;

/**
 * The SDK init steps of the launch, each run once by CommonLaunchService in its place in the
 * sequence.
 */
public class UpdateLauncher {

    private static final String TAG = "UpdateLauncher";
    private static final UpdateLauncher sInstance = new UpdateLauncher();

    private AppContext appContext;

    public static UpdateLauncher getInstance() {
        return sInstance;
    }

    public void setAppContext(AppContext appContext) {
        this.appContext = appContext;
    }

    private Context context() {
        return BaseApplication.getInst();
    }

    /**
     * The network library: requests go out through OkHttp with the interceptors that were added
     * before this step (the RequestInterceptor among them).
     */
    public void initNetwork() {
        Logger.d(TAG, "initNetwork");
        // TLS 1.2 on every OkHttp client, forced https after the host rewriting, and image
        // request monitoring.
        com.alvabex.android.common.businesslib.common.network.Tls12HookInstaller.INSTANCE.run();
        com.bytedance.ttnet.utils.RetrofitUtils.addInterceptor(new com.alvabex.android.common.businesslib.common.network.HttpsUpgradeInterceptor());
        com.alvabex.android.common.businesslib.common.network.NetworkErrorMonitor.registerNetworkMonitor();
    }

    /**
     * The WebView cookie sync that the quit path flushes.
     */
    public void initComponents() {
        // createInstance must come before any CookieSyncManager.getInstance(), which throws if no
        // instance exists yet.
        android.webkit.CookieSyncManager.createInstance(context());
    }

    /**
     * The crash SDK starts, then takes the device figures as its attachment in every process that
     * runs services.
     */
    public void initServices() {
        com.obnotix.helper.CrashHelper.initCrashReporting();
        // CrashType.ALL attaches the device data to every kind of crash.
        Npth.addAttachUserData(new DeviceInfo(), CrashType.ALL);
    }

    /**
     * Only writes a debug log, as do initFrameworkModules, initJato, initAbTest, initNetworkType
     * and initPlayerVersion.
     */
    public void initFramework() {
        Logger.d(TAG, "initFramework");
    }

    public void initFrameworkModules() {
        Logger.d(TAG, "initFrameworkModules");
    }

    public void initJato() {
        Logger.d(TAG, "initJato");
    }

    /**
     * AppLog gets its log sink. The device trait goes to device registration once the main launch
     * has finished, so the consent screen comes before its privacy-gated reads.
     */
    public void initAppLog() {
        AppLog.setLogger(new ApplogLogger());
        RegistrationHeaderHelper.setAppId(BaseApplication.getInst().getAid());
        MonitorHelper.runTask(new Runnable() {
            @Override
            public void run() {
                // The trait report is handed to a ThreadPlus worker instead of running directly
                // inside MonitorHelper's task.
                ThreadPlus.submitRunnable(new Runnable() {
                    @Override
                    public void run() {
                        AppTraitManager.Companion.reportAppTrait();
                    }
                });
            }
        });
    }

    public void initAbTest() {
        Logger.d(TAG, "initAbTest");
    }

    /**
     * The app-info singleton, which is the user-agent info, loads its saved data.
     */
    public void initData() {
        // Only the first call builds the info. The BaseAppInfo constructor registers the new
        // UserAgentInfo as the singleton, and init loads the "app_info" preferences and starts
        // listening for device id changes. Later calls find the instance and do nothing.
        if (BaseAppInfo.getInst() == null) {
            BaseAppInfo appInfo = new UserAgentInfo("app_info");
            appInfo.init(context());
        }
    }

    public void initNetworkType(boolean async) {
        // The async flag is only logged.
        Logger.d(TAG, "initNetworkType async = " + async);
    }

    public void initFresco() {
        if (!Fresco.hasBeenInitialized()) {
            // Java-heap memory chunks and no native transcoding: Fresco's native libraries are not
            // shipped with the host. Without a native library folder, library loading is a no-op.
            if (context().getApplicationInfo().nativeLibraryDir == null) {
                SoLoader.setInTestMode();
            }
            // Images download through ImageNetworkFetcher on the client from OkHttp3Builder. The
            // whole step is skipped when Fresco is already set up, so repeated calls keep the
            // first configuration.
            Fresco.initialize(context(), ImagePipelineConfig.newBuilder(context())
                    .setNetworkFetcher(new ImageNetworkFetcher(OkHttp3Builder.getOkHttpClient()))
                    .experiment().setNativeCodeDisabled(true)
                    .build());
        }
    }

    public void initPlayerVersion() {
        Logger.d(TAG, "initPlayerVersion");
    }
}
