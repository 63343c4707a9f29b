/*
 * Sets up the app process in two phases. AbsApplication_attachBaseContext first fills the version,
 * process and channel fields that BaseApplication exposes. It then runs the urgent check and
 * plug-in init, which read those fields. onCreate registers the module contexts with
 * AppServiceManager, runs the steps chosen by the preload switches, and ends by handing the
 * process to IAppLaunchService, which it looks up from the container filled just above.
 */
package com.alvabex.android.tv.application;

import android.content.pm.PackageInfo;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.RequestInterceptor;
import com.alvabex.android.common.businesslib.common.app.UpdateLauncher;
import com.alvabex.android.common.businesslib.common.app.crash.VisionHelper;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.app.common.CommonModuleContext;
import com.alvabex.android.common.businesslib.common.app.settings.SettingsModuleContext;
import com.alvabex.android.common.businesslib.common.network.NetHostUtils;
import com.alvabex.android.common.businesslib.plugin.XGPluginHelper;
import com.alvabex.android.common.commonbase.ActivityStack2;
import com.alvabex.android.tv.business.update.UpdateModuleContext;
import com.alvabex.android.tv.hostbase.service.IAppLaunchService;
import com.alvabex.android.tv.service.launch.LaunchModuleContext;
import com.alvabex.hostcommon.proxy.utils.AppUpgradeInstallUtils;
import com.bytedance.module.container.AppServiceManager;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.bytedance.urgent.UrgentGuard;
import com.ss.android.common.util.ToolUtils;
import com.veldavia.builddependencies.dependency.ServiceManager;

/**
 * The app's Application (declared in the manifest). It fills the identity BaseApplication reads,
 * then sets the app's parts going: in attachBaseContext the plug-in framework and the urgent
 * guard, in onCreate the module container and the launch service.
 */
public class TvApplication extends BaseApplication {

    public TvApplication() {
        // SDK_APP_ID is passed both as text and parsed to an int, so it must hold only decimal
        // digits.
        super(TvApplicationDelegate.APP_NAME, SDK_APP_ID, TvApplicationDelegate.FEEDBACK_KEY, Integer.parseInt(SDK_APP_ID));
    }

    @Override
    protected void AbsApplication_attachBaseContext() {
        PackageInfo info = TvApplicationDelegate.getPackageInfo(this);
        // If the package info can't be read, the four version fields keep whatever values they
        // already have.
        if (info != null) {
            mVersionName = info.versionName;
            // getLongVersionCode returns a long, which is cast to int; the manifest version code
            // is set to the same value on the next lines.
            mVersionCode = (int) info.getLongVersionCode();
            mManifestVersion = info.versionName;
            mManifestVersionCode = mVersionCode;
        }
        mUpdateVersionCode = TvApplicationDelegate.getUpdateVersionCode(this);
        mProcessName = ToolUtils.getCurProcessName(this);
        // Only the process whose name equals the package name counts as main; named secondary
        // processes carry a ":suffix" and so fail the equality.
        mIsMainProcess = getPackageName().equals(mProcessName);
        setChannel(TvApplicationDelegate.getChannel(this));
        // urgent guard
        isUrgentProcess = mProcessName != null && mProcessName.endsWith(":urgent");
        // The host is installed in every process, including the urgent one, and only after the
        // identity fields above are filled, because TvHotfixHost reads them from this application.
        UrgentGuard.setCallback(new TvHotfixHost(this));
        if (!isUrgentProcess) {
            isUrgentMode = UrgentGuard.tryFix(this);
        }
        // plug-in framework init
        XGPluginHelper.initOnAttachBaseContext(this, mIsMainProcess);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityStack2.init(this);
        // service locator, then the plug-in framework start (auto download in the main process)
        ServiceManager.setApplication(this);
        XGPluginHelper.initOnCreate(mIsMainProcess);
        // module contexts registered with the container
        AppServiceManager.register(this);
        AppServiceManager.register(new CommonModuleContext());
        AppServiceManager.register(new LaunchModuleContext());
        AppServiceManager.register(new UpdateModuleContext());
        AppServiceManager.register(new SettingsModuleContext());
        // the silent installer is connected ahead of use on the Anhui channel, where updates install through it
        if (NetHostUtils.isAnhuiChannel()) {
            AppUpgradeInstallUtils.initCustomizedInstallSDK(this);
        }
        // the steps the launch service leaves to the Application under the preload switches
        AppSettings settings = AppSettings.getInstance();
        // The migrated path needs both preload switches; if either is off, the steps it gates are
        // left to the launch service.
        boolean migrated = settings.preloadOnHost.enable() && settings.preloadMigrateCreate.enable();
        if (migrated) {
            RetrofitUtils.addInterceptor(new RequestInterceptor());
        }
        // Network init runs when migrated, or on its own when the ttnet preload switch is on.
        if (migrated || settings.preloadTtnetEnabled.enable()) {
            UpdateLauncher.getInstance().initNetwork();
        }
        // The interceptor is added in every migrated process, but AppLog init is limited to the
        // main process.
        if (migrated && mIsMainProcess) {
            UpdateLauncher.getInstance().initAppLog();
        }
        if (settings.preInitVision.enable() && mIsMainProcess) {
            VisionHelper.initVision(false);
        }

        // Called last, after all the registrations, so the launch service finds the module
        // contexts and the preload steps already done.
        AppServiceManager.get(IAppLaunchService.class).initApplication(this, this, mProcessName);
    }
}
