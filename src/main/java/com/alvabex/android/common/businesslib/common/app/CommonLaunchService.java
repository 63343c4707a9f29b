/*
 * Runs startup work for each process kind on top of the base class dispatch. Every process gets
 * ConfigGate setup, optional interceptor and network setup, components and activity lifecycle
 * tracking. The main process then runs a long ordered chain through the shared UpdateLauncher,
 * runs the background tasks inline, and schedules delayedInit to run once after a configured delay
 * and the next idle moment of the main handler's queue. delayedInit posts repairs, hardware
 * reports and the DRM plugin and Lelink start, and AppSettings flags pick their timing. Nearly
 * every step is gated by an AppSettings switch read at the moment it runs.
 */
package com.alvabex.android.common.businesslib.common.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.webkit.CookieSyncManager;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.Npth;
import com.bytedance.mira.Mira;
import com.bytedance.mira.pm.PluginPackageManager;
import com.bytedance.module.container.AppServiceManager;
import com.bytedance.repair.ott.Repair;
import com.bytedance.sysoptimizer.NativeAllocatorOptimizer;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.alvabex.android.common.businesslib.common.app.metasec.MetaSecHelper;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.app.crash.VisionHelper;
import com.alvabex.android.common.businesslib.common.network.NetworkInit;
import com.alvabex.android.common.businesslib.common.tunnel.TunnelManager;
import com.alvabex.android.common.businesslib.common.util.AppInstallRecorder;
import com.alvabex.android.common.businesslib.common.util.ConfigGate;
import com.alvabex.android.common.businesslib.common.util.ProcessUtils;
import com.alvabex.android.common.businesslib.common.monitor.LaunchTraceUtils;
import com.alvabex.android.common.businesslib.common.monitor.MonitorHelper;
import com.alvabex.android.common.businesslib.common.monitor.MonitorManager;
import com.alvabex.android.common.businesslib.legacy.lifecycle.ActivityStackManager;
import com.alvabex.android.common.commonbase.lifecycle.ActivityLifecycleTracker;
import com.alvabex.android.common.commonbase.thread.LowPriorityRunnable;
import com.alvabex.android.common.commonbase.thread.MainThreadHandler;
import com.alvabex.android.common.commonbase.thread.WorkerHandler;
import com.alvabex.android.tv.hostbase.service.update.IUpdateHelper;
import com.alvabex.android.tv.hostbase.service.update.IUpdateService;
import com.alvabex.storage.file.FileUtils;
import com.ss.android.common.applog.NetUtil;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.ToolUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public abstract class CommonLaunchService extends AbstractAppLaunchService {

    /**
     * Shared singleton that performs most init steps; initCommon hands it appContext before any
     * process-specific branch uses it.
     */
    private final UpdateLauncher launcher = UpdateLauncher.getInstance();

    @Override
    public void asyncInit() {
        initBackgroundTasks();
    }

    @Override
    public void tryAsyncInit() {
        initBackgroundTasks();
    }

    /**
     * All steps share one try, so an exception is logged and skips every later step. The HTTP
     * cache is installed first and the native thread shrink comes last.
     */
    private void initBackgroundTasks() {
        try {
            // 初始化http缓存
            if (!AppSettings.getInstance().qualityHttpCacheForbid.enable()) {
                File dir = new File(ToolUtils.getCacheDirPath(BaseApplication.getInst()), "ss-http-cache-v2");
                // 10 * 1024 * 1024 = 10485760 bytes (10 MiB) of cache in ss-http-cache-v2 under
                // the cache dir; an IOException from install lands in the shared catch.
                HttpCacheHelper.install(dir, 10 * 1024 * 1024);
            }
            // 回收堆转储文件
            File dir = new File(BaseApplication.getInst().getCacheDir() + File.separator + "dumps");
            com.monitor.cloudmessage.a_2.a(BaseApplication.getInst());
            com.monitor.cloudmessage.a_2.b(dir.getAbsolutePath());
            // A separate PrivacyTracker instance is registered for each of the launch, Java and
            // ANR crash types.
            Npth.registerCrashCallback(new PrivacyTracker(), CrashType.LAUNCH);
            Npth.registerCrashCallback(new PrivacyTracker(), CrashType.JAVA);
            Npth.registerCrashCallback(new PrivacyTracker(), CrashType.ANR);
            // 1000*60*60*24*5 = 432000000 ms, five days, which still fits in int. If the last
            // removal was six days ago, the dumps folder is emptied and the time is reset to now;
            // three days ago skips it.
            if ((System.currentTimeMillis() - AppSettings.getInstance().lastRemoveDumpTime.get()) >= 1000 * 60 * 60 * 24 * 5) {
                FileUtils.deleteFiles(dir);
                AppSettings.getInstance().lastRemoveDumpTime.set(System.currentTimeMillis());
            }

            // init godzilla
            if (AppSettings.getInstance().godzillaEnabled.enable()) {
                initGodzilla();
            }
            if (AppSettings.getInstance().godzillaPthreadCreateHook.enable()) {
                // Built and applied only when godzillaPthreadCreateHook is on, independently of
                // godzillaEnabled.
                com.bytedance.platform.godzilla.a_2.a builder = new com.bytedance.platform.godzilla.a_2.a(BaseApplication.getInst());
                builder.a(new com.bytedance.platform.godzilla.sysopt.a(524288));
                com.bytedance.platform.godzilla.a_2.a(builder.a()).a();
            }
            if (AppSettings.getInstance().sysoptimizerNativeThreadShrink.enable()) {
                NativeAllocatorOptimizer.doShrinkNativeThread(BaseApplication.getInst().getApplicationContext(), 524288);
            }
        } catch (Exception e) {
            Logger.e("CommonLaunchService", "background tasks failed", e);
        }
    }

    private void initGodzilla() {
        com.bytedance.platform.godzilla.a_2.a builder = new com.bytedance.platform.godzilla.a_2.a(BaseApplication.getInst());
        //enable crash handler.
        builder.a(new com.bytedance.platform.godzilla.crash.a.a());
        com.bytedance.platform.godzilla.a_2.a(builder.a()).a();
    }


    @Override
    protected void initCommon(Application application) {
        // prepare runs before init, and both precede every launcher step below.
        ConfigGate.prepare();
        ConfigGate.init();
        launcher.setAppContext(appContext);
        // Interceptor and network setup stay here unless both preloadOnHost and
        // preloadMigrateCreate are on; the debug log in the else branch says they then happen in
        // TvApplication#onCreate.
        if (!AppSettings.getInstance().preloadOnHost.enable()
                || !AppSettings.getInstance().preloadMigrateCreate.enable()) {
            //拦截器
            RetrofitUtils.addInterceptor(new RequestInterceptor());
            //直接在Init里初始化请求库
            if (!AppSettings.getInstance().preloadTtnetEnabled.enable()) {//开启网络库预加载时不在此初始化
                launcher.initNetwork();
            }

        } else {
            if (Logger.debug()) {
                Logger.d("CommonLaunchService", " 提前到 TvApplication#onCreate");
            }
        }
        // Components and lifecycle callbacks are set up in every process whatever the preload
        // flags, and LaunchManager is notified last.
        launcher.initComponents();
        registerLifecycleCallbacks();
        LaunchManager.getInstance().onCommonInit();
    }

    @Override
    protected void initMainProcess(Application application) {
        // The tag reaches LaunchManager before any launcher call in this branch.
        LaunchManager.setLaunchTag(launchTag);

        launcher.initServices();

        // init framework
        launcher.initFramework();
        launcher.initFrameworkModules();
        // init jato
        launcher.initJato();
        // init applog
        if (!AppSettings.getInstance().preloadOnHost.enable()
                || !AppSettings.getInstance().preloadMigrateCreate.enable()) {
            // 初始化AppLog
            launcher.initAppLog();
            // Example: preloadOnHost on and preloadMigrateCreate off initializes AppLog here and
            // also triggers the tunnel fetch; with preloadOnHost off only AppLog runs.
            if (AppSettings.getInstance().preloadOnHost.enable()) {// 触发隧道获取时机
                TunnelManager.getInstance().triggerFetch();
            }
        } else {
            if (Logger.debug()) {
                Logger.d("CommonLaunchService", " initAppLog 提前到 TvApplication#onCreate");
            }
        }
        // init ab
        launcher.initAbTest();
        // Runs synchronously here, after AB test setup and before security init.
        tryAsyncInit();
        // init security
        com.alvabex.android.common.businesslib.BusinessInit.initSecurity();
        // create notification
        com.alvabex.android.common.businesslib.BusinessInit.createNotification();
        //init data
        launcher.initData();
        //network type
        launcher.initNetworkType(false);
        // 初始化fresco
        if (!AppSettings.getInstance().asyncInitFresco.enable()) {
            launcher.initFresco();
        }
        //初始化埋点
        MonitorManager.getInstance().init();
        //内存优化初始化
        DrawableHelper.init();
        //播放器版本控制
        if (ConfigGate.isEnabled()) {
            launcher.initPlayerVersion();
        }
        if (!AppSettings.getInstance().preloadCronetPlugin.enable()) {
            //加载cronet.so
            NetworkInit.loadCronet();
        }
        //初始化MetaSec
        MetaSecHelper.init();
        // Scheduled last, so delayedInit waits until every main-process step above has finished.
        scheduleIdleInit();
    }

    private void scheduleIdleInit() {
        MonitorHelper.runTask(new Runnable() {
            @Override
            public void run() {

                // 延迟一段时间后，再将任务添加入IDLE队列
                MainThreadHandler.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Looper.myQueue is the queue of the thread running this delayed runnable.
                        // Returning false removes the handler after its first idle callback, so
                        // delayedInit runs once per scheduling.
                        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                            @Override
                            public boolean queueIdle() {
                                delayedInit();
                                return false;
                            }
                        });

                    }
                }, AppSettings.getInstance().launchFinishedInitDelayTime.get());
            }
        });
    }

    /**
     * A push process reaches here after initOtherProcess, so it has already created the
     * notification; this adds AppLog parameters and the launcher services.
     */
    @Override
    protected void initMessageProcess(Application application) {//push进程
        // init applog
        NetUtil.setAppParam(new NetUtil.IAppParam() {
            @Override
            public void getSSIDs(Context context, Map<String, String> ssids) {
                if (Logger.debug()) {
                    Logger.d("NetUtil", "getSSIDs");
                }
            }
        });
        launcher.initServices();
    }

    @Override
    protected void initOtherProcess(Application application) {
        // create notification
        com.alvabex.android.common.businesslib.BusinessInit.createNotification();
    }

    public void delayedInit() {
        // Vision starts here only if it was not already started earlier under preInitVision.
        if (!AppSettings.getInstance().preInitVision.enable()) {
            VisionHelper.initVision(false);   // 延迟初始化
        }
        // 初始化repair
        Handler handler = MainThreadHandler.getMainHandler();
        // Repairs run on the main handler after ottRepairDelayTime.
        handler.postDelayed(() -> fixRepairs(), AppSettings.getInstance().ottRepairDelayTime.get());

        if (AppSettings.getInstance().disableAccessibility.enable()) {
            AccessibilityHelper.disable();
        }
        // Delays of 60000, 300000 and 600000 ms give reports at 1, 5 and 10 minutes after
        // delayedInit runs.
        handler.postDelayed(new HardwareLogTask("ott_device_hardware_result_on_use_1min"), 60000);
        handler.postDelayed(new HardwareLogTask("ott_device_hardware_result_on_use_5min"), 300000);
        handler.postDelayed(new HardwareLogTask("ott_device_hardware_result_on_use_10min"), 600000);

        startDelayedTasks();

        AppInstallRecorder.record();
    }

    /**
     * Each repair has its own switch, and the skpaint repair gets the configured cache length.
     */
    private static void fixRepairs() {
        if (AppSettings.getInstance().mediaCodecCrashTryFix.enable()) {
            Repair.fixStageFright4();
        }
        if (AppSettings.getInstance().skpaintCrashTryFix.enable()) {
            Repair.fixSkPaintDestructor4(AppSettings.getInstance().skpaintListCacheLength.get());
        }
    }

    /**
     * Posted on the main handler; run hands the report to the ThreadPlus pool so the main thread
     * does not do the work, and the tag is passed through unchanged.
     */
    private static class HardwareLogTask implements Runnable {
        String tag;

        public HardwareLogTask(String tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            ThreadPlus.submitRunnable(new Runnable() {
                @Override
                public void run() {
                    DeviceInfo.reportDeviceInfo(tag);
                }
            });
        }
    }

    private void startDelayedTasks() {
        // There are three timing paths. With launchDrmOpt, one task checks Lelink and then loads
        // DRM after half of leLinkDelayStart on the worker handler, low-priority wrapped if
        // lowPriorityOpt is on. With only lowPriorityOpt, DRM loads at the front of the worker
        // queue at once and Lelink starts after the full leLinkDelayStart. Otherwise both run at
        // once on the ThreadPlus pool.
        if (AppSettings.getInstance().launchDrmOpt.enable()) {
            Runnable delayDrmTask = this::loadDrmPlugin;
            Runnable drmRunnable = AppSettings.getInstance().lowPriorityOpt.enable() ? new LowPriorityRunnable(delayDrmTask) : delayDrmTask;
            MonitorHelper.runTask(() -> postDelayedTask(drmRunnable));
        } else if (AppSettings.getInstance().lowPriorityOpt.enable()) {
            Handler handler = WorkerHandler.get();
            Runnable drmRunnable = CommonLaunchService::loadDrmPluginStatic;
            handler.postAtFrontOfQueue(new LowPriorityRunnable(drmRunnable));
            LowPriorityRunnable delayStart = new LowPriorityRunnable(() -> startLelinkService());
            handler.postDelayed(delayStart, AppSettings.getInstance().leLinkDelayStart.get());
        } else {
            ThreadPlus.submitRunnable(() -> loadDrmPluginDelayed());
        }
    }

    private static void postDelayedTask(Runnable drmRunnable){
        // Example: a leLinkDelayStart of 4000 ms posts the task after 2000 ms.
        WorkerHandler.get().postDelayed(drmRunnable, AppSettings.getInstance().leLinkDelayStart.get() / 2);
    }

    private static void loadDrmPluginStatic() {
        Mira.loadPlugin("com.alvabex.plugin.drm");
    }

    private void startLelinkService() {
        startLelinkCheck(MainThreadHandler.getApplication());
    }

    private void loadDrmPlugin() {
        startLelinkCheck(MainThreadHandler.getApplication());
        Mira.loadPlugin("com.alvabex.plugin.drm");
    }

    private void loadDrmPluginDelayed() {
        startLelinkCheck(MainThreadHandler.getApplication());
        Mira.loadPlugin("com.alvabex.plugin.drm");
    }

    private void startLelinkCheck(Context context) {
        // Nothing starts unless the Lelink plugin is installed, the process is not excluded and
        // disableLelink is off.
        if (Mira.isPluginInstalled("com.alvabex.tv.lelink")) {//检查Lelink静默安装后拉起
            // The catch also swallows a JSONException from building the event, which comes after
            // the service was already started.
            try {
                if (!ProcessUtils.isExcludedProcess(context) && !AppSettings.getInstance().disableLelink.enable()) {
                    context.startService(new Intent(context, LelinkCheck.class));
                    if (AppSettings.getInstance().castFrequentlyLogUpload.enable()) {
                        // The event is sent only when castFrequentlyLogUpload is on; duration is
                        // elapsedRealtime minus the app start time recorded by LaunchTraceUtils.
                        JSONObject common = new JSONObject();
                        common.put("stage", "try to start LelinkCheck service");
                        common.put("stage_id", 0);
                        common.put("from", "CommonLaunchService");
                        common.put("extra", "startLelinkService from CommonLaunchService");
                        common.put("plugin", "lelink");
                        common.put("plugin_version", PluginPackageManager.getInstalledPluginVersion("com.alvabex.tv.lelink"));
                        common.put("event_timestamp", SystemClock.elapsedRealtime());
                        common.put("duration", SystemClock.elapsedRealtime() - LaunchTraceUtils.getAppStartTime());
                        AppLogNewUtils.onEventV3("cast_sink_lebo_service_start_result", common);
                    }
                }
            } catch (Throwable t) {// ignore any throwable when start lelink
            }
        }
    }

    @Override
    public void onAppQuit() {
        // Update helper exit, cookie sync and accessibility release share one try, so a failure
        // skips the ones after it; LaunchManager.onAppQuit sits outside and runs either way.
        try {
            IUpdateHelper helper = AppServiceManager.get(IUpdateService.class).getUpdateHelper();
            if (helper != null) {
                helper.onExit();
            }
            CookieSyncManager.getInstance().sync();
            AccessibilityHelper.release();
        } catch (Throwable t) {
            // ignore
        }
        LaunchManager.getInstance().onAppQuit();
    }

    protected void registerLifecycleCallbacks() {
        // The tracker is registered in every process, ActivityStackManager only in the main one.
        MainThreadHandler.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        if (ToolUtils.isMainProcess(MainThreadHandler.getApplication())) {
            MainThreadHandler.getApplication().registerActivityLifecycleCallbacks(ActivityStackManager.getInstance());
        }
    }

    static class HttpCacheHelper {
        /**
         * Thin wrapper over HttpResponseCache.install; its IOException propagates to the caller.
         */
        static void install(File dir, long maxSize) throws IOException {
            HttpResponseCache.install(dir, maxSize);
        }
    }
}
