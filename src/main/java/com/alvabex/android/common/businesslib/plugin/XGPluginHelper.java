/*
 * Wires the Mira plugin framework and the Morpheus download client into the host app, and routes
 * plugin events back to app code. initOnAttachBaseContext runs first: it builds the Mira
 * parameters, attaches an error reporter and applies settings before Mira.init. initOnCreate then
 * starts Mira, registers the base library plugin's receivers and, when asked, starts the
 * auto-download path, which waits for a server device id. Install and load callbacks from Mira
 * move onto the main thread and go out to the static listener lists, with extra handling for the
 * business, cronet and lelink plugins. Static flags shared across threads record whether Morpheus
 * was set up, whether the business plugin downloaded in this run and whether auto-download is
 * waiting for a device id.
 */
package com.alvabex.android.common.businesslib.plugin;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.common.utility.CommonHttpException;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.concurrent.TTExecutors;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.mira.Mira;
import com.bytedance.mira.MiraManager;
import com.bytedance.mira.MiraParam;
import com.bytedance.mira.MiraPluginEventListener;
import com.bytedance.mira.core.KVManager;
import com.bytedance.mira.core.MetaManager;
import com.bytedance.mira.event.PluginEventListener;
import com.bytedance.mira.event.PluginEventManager;
import com.bytedance.mira.helper.PluginDirHelper;
import com.bytedance.mira.helper.ProcessHelper;
import com.bytedance.mira.log.MiraLogger;
import com.bytedance.mira.plugin.Plugin;
import com.bytedance.mira.plugin.PluginManager;
import com.bytedance.mira.pm.PluginPackageManager;
import com.bytedance.mira.pm.ReceiverInfo;
import com.bytedance.mira.pm.packageinfo.PackageInfoUtils;
import com.bytedance.mira.util.IOUtils;
import com.bytedance.morpheus.mira.MiraMorpheusHelper;
import com.bytedance.morpheus.mira.d.d;
import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.LelinkCheck;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.experiment.ExperimentGate;
import com.alvabex.android.common.businesslib.common.monitor.LaunchTraceUtils;
import com.alvabex.android.common.businesslib.common.monitor.MonitorHelper;
import com.alvabex.android.common.businesslib.common.network.NetHostUtils;
import com.alvabex.android.common.businesslib.common.network.NetworkInit;
import com.alvabex.android.common.businesslib.common.network.NetworkStatus;
import com.alvabex.android.common.businesslib.common.util.ConfigGate;
import com.alvabex.android.common.businesslib.common.util.LogUtils;
import com.alvabex.android.common.businesslib.common.util.ProcessUtils;
import com.alvabex.android.common.businesslib.legacy.event.EventParams;
import com.alvabex.android.common.businesslib.plugin.dispatch.PluginDispatchInit;
import com.alvabex.android.common.businesslib.plugin.dispatch.download.PluginPreDownloader;
import com.alvabex.android.common.businesslib.plugin.init.MainProcessPluginInit;
import com.alvabex.android.common.businesslib.plugin.opt.ProxyMiraInstrumentation;
import com.alvabex.android.common.commonbase.thread.DelayedTaskHandler;
import com.alvabex.android.common.commonbase.thread.MainThreadHandler;
import com.alvabex.android.common.commonbase.thread.RunnableWrapper;
import com.alvabex.android.tv.application.log.Logger2;
import com.alvabex.android.tv.hostbase.service.IPluginService;
import com.alvabex.jupiter.SafeStringDecoder;
import com.veldavia.builddependencies.dependency.ServiceManager;
import com.veldavia.builddependencies.util.ImportantLog;
import com.pluto.Pluto;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.deviceregister.DeviceRegisterManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so one set of listener lists and flags serves the whole process.
 */
public class XGPluginHelper {
    /**
     * Log tag shared by the Mira logging calls here and by the ImportantLog error reports.
     */
    public static final String TAG = "xg_plugin";
    /**
     * Endpoint the download report listener posts to after a plugin whose config entry is marked
     * precise_release finishes downloading.
     */
    private static final String PRECISE_URL = "https://api.example/api/plugin/config/report_plugin_release/";
    public static final String PLUGIN_LELINK = "com.alvabex.tv.lelink";
    public static final String PLUGIN_DRM = "com.alvabex.plugin.drm";
    public static final String PLUGIN_BASE = "com.alvabex.tv.plugin";
    public static final String PLUGIN_LYNX = "com.alvabex.tv.lynx";
    public static final String PLUGIN_PACKAGENAME_CRONET = "com.bytedance.common.plugin.cronet";
    /**
     * Package of the base library plugin. Its install triggers copying the business plugin
     * (PLUGIN_BASE) out of its assets, its receivers are registered at start, and the local_test
     * request filter strips its entry.
     */
    private static final String PLUGIN_BASE_LIB = "com.xsg.tv.plugin";
    /**
     * Created on first registration and read on the main thread by onPluginLoaded; null means no
     * listener was ever added.
     */
    static ArrayList<PluginLoadListener> sPluginLoadListeners;
    /**
     * Cached result of the cronet install check. Null means not yet checked; the value is
     * refreshed when the cronet plugin first installs.
     */
    private static volatile Boolean sIsCronetInstalled;
    /**
     * Created on first registration and iterated as a snapshot array in
     * onPluginFirstInstallResult.
     */
    private static ArrayList<PluginFirstInstallListener> sPluginFirstInstallResultListeners;
    public static final String PLUGIN_SERVICE_FULL_NAME = "com.alvabex.tv.plugin.application.service.PluginService";
    /**
     * Set by the background download report listener when PLUGIN_BASE downloads, and read on the
     * main thread. The install event is therefore sent only for a download that finished in this
     * process run.
     */
    static volatile Boolean sPluginBaseDownloadedCurrent = false;

    /**
     * Bridges Mira callbacks to this class; it is registered only when initOnCreate runs with
     * auto-download on.
     */
    private static MiraPluginEventListener sMiraPluginEventListener = new MiraPluginEventListener() {
        public void onPluginInstallResult(String packageName, boolean result) {
            if (Logger.debug()) {
                LogUtils.logToTags(TAG, "Launch", "Plugin_Dispatcher", "XGPluginHelper.onPluginInstallResult:" + packageName + ", success = " + result);
            }

            // Posting moves install results onto the main thread, so onPluginFirstInstallResult
            // and the first-install listeners always run there, whichever install thread reports.
            MainThreadHandler.get().post(new Runnable() {
                public void run() {
                    XGPluginHelper.onPluginFirstInstallResult(packageName, result);
                }
            });
        }

        public void onPluginLoaded(String packageName) {
            if (Logger.debug()) {
                LogUtils.logToTags(TAG, "Launch", "XGPluginHelper.onPluginLoaded:" + packageName);
            }
            // Called on the caller's thread; onPluginLoaded itself posts the listener fan-out to
            // the main thread.
            XGPluginHelper.onPluginLoaded(packageName);
        }
    };
    /**
     * Scheduled by autoDownloadPlugin through MonitorHelper, and it may run several times because
     * the device id listener reschedules it. initMorpheus is guarded, so repeat runs do not set
     * Morpheus up twice.
     */
    private static Runnable sAutoDownloadPluginTask = new Runnable() {
        public void run() {
            // 在子线程中初始化morpheus并走插件下载流程
            ThreadPlus.submitRunnable(new Runnable() {
                @Override
                public void run() {
                    // Covers the case where initOnCreate skipped Morpheus setup because
                    // morpheusInitOpt is on; otherwise this call returns at once.
                    initMorpheus();
                    // Downloads go ahead only with a server device id and with MonitorHelper
                    // allowing downloads; the Morpheus request callback also returns null without
                    // a device id.
                    if (!TextUtils.isEmpty(TeaAgent.getServerDeviceId()) && MonitorHelper.isDownloadAllowed()) {
                        if (Logger.debug()) {
                            LogUtils.logToTags("Launch", TAG, "XGPluginHelper.autoDownloadPlugin");
                        }

                        MiraMorpheusHelper.a();
                        // With the dispatcher opt off, only the helper call above runs. The
                        // purchase plugin is forced unless the launch request saving opt is on,
                        // and the developer plugin is forced only when ConfigGate is enabled.
                        if (AppSettings.getInstance().qualityPluginDispatcherOpt.enable()) {
                            if (!AppSettings.getInstance().qualityLaunchSaveuRequestOpt.enable()) {
                                XGPluginHelper.forceDownload("com.alvabex.tv.plugin.purchase");
                            }
                            PluginPreDownloader.start();
                            if (ConfigGate.isEnabled()) {
                                XGPluginHelper.forceDownload("com.alvabex.tv.developer");
                            }
                        }
                    } else {
                        // Only a missing device id sets the wait flag. If downloads are merely not
                        // allowed, the flag is false and a later device id will not retry.
                        sAutoDownloadWaitsForDeviceId = TextUtils.isEmpty(TeaAgent.getServerDeviceId());
                    }
                }
            });
        }
    };

    /**
     * Written from the download worker thread and read in the device registration callback, hence
     * volatile.
     */
    private static volatile boolean sAutoDownloadWaitsForDeviceId;

    // 没有设备 id 时跳过的自动下载，在设备注册交回设备 id 后再走一次
    private static final DeviceRegisterManager.OnDeviceConfigUpdateListener sDeviceIdListener = new DeviceRegisterManager.OnDeviceConfigUpdateListener() {
        @Override
        public void onDeviceRegistrationInfoChanged(String did, String iid) {
            // Clearing the flag before rescheduling means a later registration callback schedules
            // nothing, unless the new run again finds no id and sets the flag.
            if (sAutoDownloadWaitsForDeviceId && !TextUtils.isEmpty(did)) {
                sAutoDownloadWaitsForDeviceId = false;
                autoDownloadPlugin();
            }
        }

        @Override
        public void onRemoteConfigUpdate(boolean updateResult, boolean willRequestUpdate) {
        }

        @Override
        public void onDidLoadLocally(boolean localDidEmpty) {
        }
    };

    /**
     * Guards initMorpheus so its setup and listener registration happen once per process.
     */
    private static AtomicBoolean sHasInitMorpheus = new AtomicBoolean(false);

    /**
     * Registered with MiraMorpheusHelper only when installPluginInBase is on; it acts on events
     * for the base library plugin and ignores every other package.
     */
    private static d sBaseLibInstallListener = new d() {
        @Override
        public void a(String pkg, int eventId) {
            if (PLUGIN_BASE_LIB.equals(pkg)) {
                // 21000: 插件安装成功
                if (eventId == 21000) {
                    System.out.println("基础库安装成功");
                    // Takes the highest version directory that still holds its source apk, so the
                    // copy comes from the base library just installed or a newer one already on
                    // disk.
                    int baseLibVer = getInstalledMaxVersion(PLUGIN_BASE_LIB);
                    System.out.println("maxVersion: " + baseLibVer);
                    if (baseLibVer < 0) {
                        //没有基础库插件，则返回
                        return;
                    }
                    String basePluginSourceFile = PluginDirHelper.getSourceFile(PLUGIN_BASE_LIB, baseLibVer);
                    System.out.println("basePluginSourceFile: " + basePluginSourceFile);
                    if (TextUtils.isEmpty(basePluginSourceFile)){
                        return;
                    }
                    try {
                        //构造一个ZipFile对象
                        ZipFile zipFile = new ZipFile(basePluginSourceFile);
                        //得到ZipEntry类对象Enumeration
                        Enumeration<? extends ZipEntry> entries = zipFile.entries();

                        //找到业务插件所在的包
                        final String tvPluginOriginPath = "assets/plugins/com.alvabex.tv.plugin.jar";
                        System.out.println("tvPluginOriginPath: " + tvPluginOriginPath);
                        //业务插件拷贝位置
                        final File tvPluginApkFile = new File(PluginDirHelper.getDownloadDir(), "com.alvabex.tv.plugin.apk");
                        // The copy goes to the same download dir path that initOnAttachBaseContext
                        // deletes after a host update.
                        System.out.println("tvPluginApkFile: " + tvPluginApkFile);

                        ZipEntry entry;
                        //遍历基础库插件包内所有的条目
                        while (entries.hasMoreElements()) {
                            entry = entries.nextElement();
                            // Only the first entry with this exact name is copied. If none
                            // matches, nothing is written and the target file is left as it was.
                            if (tvPluginOriginPath.equals(entry.getName())) {
                                //找到业务插件
                                //construct new input stream of zip file.
                                IOUtils.copyStream(zipFile.getInputStream(entry), new FileOutputStream(tvPluginApkFile));
                                break;
                            }
                        }
                        zipFile.close();
                        System.out.println("拷贝业务插件成功");
                        //正式启动安装或者更新流程
                        if (tvPluginApkFile.exists()) {
                            // The exists check also passes for a file left from an earlier run, so
                            // the version read here belongs to whatever apk sits at that path.
                            PackageInfo packageInfo = PackageInfoUtils.getPackageInfo(tvPluginApkFile);
                            if (packageInfo == null){
                                System.out.println("业务插件packageInfo为空");
                                return;
                            }
                            int copiedVer = packageInfo.versionCode;
                            System.out.println("业务插件ver: " + copiedVer);
                            // Compared with PLUGIN_BASE's highest installed version. For example,
                            // installed -1 (none) and copied 105 starts an install, while
                            // installed 105 and copied 105 does nothing.
                            int installedVer = getInstalledMaxVersion(PLUGIN_BASE);
                            System.out.println("业务插件maxVer: " + installedVer);
                            // 仅当已安装版本低于拷贝出的版本时安装
                            if (installedVer < copiedVer){
                                //异步安装业务插件
                                PluginManager.getInstance().asyncInstall(tvPluginApkFile);
                                System.out.println("业务插件正在异步安装");
                            }
                        }
                    } catch (Exception e){
                        // Any failure in lookup, copy or install scheduling is printed and
                        // dropped, leaving the installed business plugin unchanged.
                        System.out.println("业务插件异常" + e.toString());
                    }
                }
            }

        }
    };

    /**
     * Runs in every process, before Mira.init is reached. A failure at any step skips the
     * remaining steps, is logged and is passed to Logger.throwException.
     */
    public static void initOnAttachBaseContext(Application application, boolean install) {
        try {
            // The main-process check decides two things below: the class loader hook is on only
            // outside the main process, and only the main process gets light Mira and
            // MainProcessPluginInit.
            boolean mainProcess = ProcessHelper.isMainProcess(BaseApplication.getInst());

            // Activities in this set are passed to withoutHookHostActivityRes, which excludes them
            // from the host activity resource hook.
            Set<String> hookHostResCls = new HashSet<String>();
            hookHostResCls.add("com.alvabex.android.business.tvbase.base.app.schema.AdsAppActivity");
            hookHostResCls.add("com.bytedance.urgent.UrgentActivity");
            // Installs use two threads, plugins may run in the app's ":hpplay" process, and the
            // cert and permission lists come from ChannelConfig.
            final MiraParam.Builder miraParamBuilder = new MiraParam.Builder()
                    .withClassLoaderHook(!mainProcess)
                    .withoutHookHostActivityRes(hookHostResCls)
                    .withEnable(true)
                    .withInstallThreads(2)
                    .withDebug(false)
                    .withSupportPluginProcName(application.getPackageName() + ":hpplay")
                    .withEnableSpecifiedCert(ChannelConfig.specifiedCert)
                    .withPermissionWhiteList(ChannelConfig.getRemovePermissions());

            miraParamBuilder.withFastDex2Oat(false);
            // API level 20 and below also get direct dex loading; fast dex2oat stays off on every
            // level.
            if (Build.VERSION.SDK_INT <= 20) {// 5.0以下
                miraParamBuilder.withEnableDirectDex(true);
            }
            final MiraParam miraParam = miraParamBuilder.build();

            if (mainProcess) {
                System.out.println("use New MiraClassLoader ^o^");
                // Light Mira is set on the built param here only in the main process. After
                // Mira.init, the framework's current param gets it set true in every process.
                miraParam.setmEnableLightMira(mainProcess);
                MainProcessPluginInit.init(application);
            }
            PluginEventManager.getInstance().addPluginEventListener(new PluginEventListener() {
                @Override
                public void onPluginEvent(int status, String packageName, int versionCode, long duration, Throwable exception, long timestamp) {
                    // Only statuses in the ranges 12000–12998, 22000–22998 and 32000–32998 are
                    // reported. For example, 22010 is sent, while 22999 and 21000 are not.
                    if ((status >= 12000 && status < 12999) || (status >= 22000 && status < 22999) || (status >= 32000 && status < 32999)) {
                        // The two skip-check settings in force go out with each error, so reports
                        // show whether signature and ABI checks were skipped.
                        JSONObject object = EventParams.build("status", String.valueOf(status),
                                "packageName", packageName,
                                "versionCode", String.valueOf(versionCode),
                                "duration", String.valueOf(duration),
                                "throwable", com.bytedance.morpheus.mira.e.a.a(exception),
                                "timestamp", String.valueOf(timestamp),
                                "signature", String.valueOf(AppSettings.getInstance().skipCheckInternalPluginSign.enable()),
                                "abi", String.valueOf(AppSettings.getInstance().skipCheckPluginAbi.enable()));
                        AppLogNewUtils.onEventV3("plugin_error", object);
                        ImportantLog.e(TAG, object.toString());
                        // An error on the business plugin turns both skip-check settings off, so
                        // the next start, which reads them below, runs the full checks.
                        if (PLUGIN_BASE.equals(packageName)) {
                            onAppException();
                        }
                    }
                }
            });

            // Each framework switch mirrors one AppSettings flag; all are set on every start,
            // ahead of Mira.init.
            Mira.setInternalPluginAsyncInstall(AppSettings.getInstance().asyncInstallInternalPlugin.enable());
            Mira.setUseOptLoadClass(AppSettings.getInstance().miraLoadClassOpt.enable());
            Mira.setUseOptFindClass(AppSettings.getInstance().pluginFindClassOpt.enable());
            Mira.setOptMiraInvokePath(AppSettings.getInstance().miraInvokePathOpt.enable());

            // When MonitorHelper's opt is on, thread promotion and the sign and ABI skips apply
            // only if ExperimentGate is also on; otherwise they always follow the settings.
            if (MonitorHelper.isOptEnabled()) {
                if (ExperimentGate.isEnabled()) {
                    Mira.setIsPromoteInstallThread(AppSettings.getInstance().promoteImportantThread.enable());
                    if (AppSettings.getInstance().skipCheckInternalPluginSign.enable()) {
                        Mira.addSkipCheckSignPlugin(PLUGIN_BASE);
                    }
                    Mira.setIsSkipCheckPluginAbi(AppSettings.getInstance().skipCheckPluginAbi.enable());
                }
            } else {
                Mira.setIsPromoteInstallThread(AppSettings.getInstance().promoteImportantThread.enable());
                if (AppSettings.getInstance().skipCheckInternalPluginSign.enable()) {
                    Mira.addSkipCheckSignPlugin(PLUGIN_BASE);
                }
                Mira.setIsSkipCheckPluginAbi(AppSettings.getInstance().skipCheckPluginAbi.enable());
            }

            // After a host update, the business apk copied out of the base library earlier is
            // deleted, so a copy made for the old host is not left in the download dir.
            if (isHostUpdate()) {
                MiraLogger.d(TAG, "host updated");
                File file = new File(PluginDirHelper.getDownloadDir(), "com.alvabex.tv.plugin.apk");
                if (file.exists()) {
                    file.delete();
                }
            }

            Mira.init(application, miraParam);
            MiraManager.getInstance().getParam().setmEnableLightMira(true);

            clearOfflineFlag();
            // With install true, getPlugin is called once for each internal plugin listed in the
            // configs.
            if (install) {
                for (Plugin plugin : PluginManager.getInstance().listPluginConfigs()) {
                    if (plugin.isInternalPlugin()) {
                        PluginManager.getInstance().getPlugin(plugin.mPackageName);
                    }
                }
            }
        } catch (Throwable exp) {
            Logger2.error(TAG, "XGPluginHelper init mira system failed", exp);
            Logger.throwException(exp);
        }
    }

    /**
     * For each internal plugin, removes the offline marker stored for the current host version in
     * the plugin_meta_data preferences. For example, host version 1200 and plugin
     * com.alvabex.tv.plugin give the key OFFLINE_1200_com.alvabex.tv.plugin. Markers under other
     * host versions stay, and apply runs even when nothing was removed.
     */
    private static void clearOfflineFlag() {
        for (Plugin plugin : PluginManager.getInstance().listPluginConfigs()) {
            if (plugin.isInternalPlugin()) {
                final SharedPreferences prefs = Pluto.getSharedPreferences(Mira.getAppContext(), "plugin_meta_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                String offlineKey = "OFFLINE_" + PluginManager.getInstance().getHostUpdateVerCode() + "_" + plugin.mPackageName;
                if (prefs.contains(offlineKey)) {
                    editor.remove(offlineKey);
                }
                editor.apply();
            }
        }
    }

    /**
     * Prefers the stored per-plugin host update flag for PLUGIN_BASE when one exists; otherwise it
     * falls back to MetaManager's check against the same host version code.
     */
    private static boolean isHostUpdate() {
        int hostVersionCode = PluginManager.getInstance().getHostUpdateVerCode();

        if (KVManager.getInst().hasHostUpdateFlag(PLUGIN_BASE)) {
            return KVManager.getInst().isHostUpdate(PLUGIN_BASE, hostVersionCode);
        }
        return MetaManager.getInst().isHostUpdate(hostVersionCode);


    }

    /**
     * Expects initOnAttachBaseContext to have run. It installs the instrumentation hook first,
     * then starts Mira, then registers the base library's receivers.
     */
    public static void initOnCreate(boolean autoDownloadPlugin) {
        try {
            ProxyMiraInstrumentation proxyMiraInstrumentation = new ProxyMiraInstrumentation();
            proxyMiraInstrumentation.onHookInstall();
            Mira.start();
            registerBasePluginBroadcastReceivers();
            // With morpheusInitOpt on, Morpheus setup is deferred to the auto-download task's
            // worker thread.
            if (!AppSettings.getInstance().morpheusInitOpt.enable()) {
                initMorpheus();
            }
        } catch (Throwable exp) {
            Logger2.error(TAG, "XGPluginHelper setup hook fail.", exp);
            Logger.throwException(exp);
        }
        // The download wiring runs even if the block above failed. Dispatch starts, then the Mira
        // event bridge and the device id listener are registered before the first download is
        // scheduled, so the listener is in place before the task can set its wait flag.
        if (autoDownloadPlugin) {
            PluginDispatchInit.start();
            Mira.registerPluginEventListener(sMiraPluginEventListener);
            DeviceRegisterManager.addOnDeviceConfigUpdateListener(sDeviceIdListener);
            autoDownloadPlugin();
        }
    }

    /**
     * Registers at runtime, on the app context, the base library plugin's receivers that the
     * host's own manifest cannot resolve; nothing happens if the plugin declares none.
     */
    private static void registerBasePluginBroadcastReceivers() {
        List<ReceiverInfo> list = PluginPackageManager.getReceivers(PLUGIN_BASE_LIB, 0);
        if (list != null && list.size() > 0) {
            ClassLoader cl = Mira.getAppContext().getClassLoader();
            PackageManager pm = Mira.getAppContext().getPackageManager();
            for (ReceiverInfo receiverInfo : list) {
                String packageName = Mira.getAppContext().getPackageName();
                final Intent intent = new Intent();
                final ComponentName cn = new ComponentName(packageName, receiverInfo.name);
                intent.setComponent(cn);
                final List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(intent, 0);
                if (resolveInfos != null && resolveInfos.size() > 0) {// 宿主中已能解析到该receiver，跳过
                    continue;
                }
                try {
                    // Loaded through the app class loader and built with its no-arg constructor.
                    // One instance is registered once per declared filter, so it receives
                    // broadcasts matching any of them.
                    Class<?> clazz = cl.loadClass(receiverInfo.name);
                    BroadcastReceiver instance = (BroadcastReceiver) clazz.newInstance();
                    for (IntentFilter filter : receiverInfo.intentFilters) {
                        Mira.getAppContext().registerReceiver(instance, filter);
                    }
                    Logger2.info(TAG, " registerReceivers, " + instance + ", " + PLUGIN_BASE_LIB);
                } catch (Exception e) {
                    // A receiver that fails to load or register is logged, and the loop moves on
                    // to the next one.
                    Logger2.error(TAG, " registerReceivers failed, " + receiverInfo.name + "pkg = " + PLUGIN_BASE_LIB, e);
                }
            }
        }
    }

    /**
     * Only the first call does the setup; later calls, from initOnCreate or the auto-download
     * task, return at once through the compare-and-set.
     */
    public static void initMorpheus() {
        if (!sHasInitMorpheus.compareAndSet(false, true)) {
            return;
        }
        // The callback object supplies the application, performs requests and returns the release
        // build string.
        com.bytedance.morpheus.c.a(new com.bytedance.morpheus.a_2() {
            @Override
            public Application a() {
                return BaseApplication.getInst();
            }

            @Override
            public String a(int maxLength, String url, byte[] data, String contentType) throws JSONException {
                // Requests are sent only with a server device id; otherwise null is returned and
                // nothing is posted.
                if (TextUtils.isEmpty(TeaAgent.getServerDeviceId())) {
                    //没有设备id返回空
                    return null;
                }
                // On the local_test channel the request body is edited as text: everything from
                // the start of the base library entry to its first closing brace, plus one more
                // character, is cut. For example, [{"packagename":"com.xsg.tv.plugin"},{"x":1}]
                // becomes [{"x":1}]. Any failure leaves data unchanged.
                if ("local_test".equals(BaseApplication.getInst().getChannel())) {
                    //只有local_test才走这段逻辑：去掉请求中的基础库插件条目
                    try {
                        String body = SafeStringDecoder.decodeBytes(data);
                        String targetStr = "{\"packagename\":\"com.xsg.tv.plugin\"";
                        int basePluginStart = body.indexOf(targetStr);
                        if (basePluginStart != -1) {
                            int basePluginEnd = body.indexOf("}", basePluginStart);
                            if (basePluginEnd != -1) {
                                data = (body.substring(0, basePluginStart)
                                        + body.substring(basePluginEnd + 2))
                                        .getBytes();
                            }
                        }
                    } catch (Throwable th) {
                    }
                }
                // Posted gzip compressed. A non-empty response has its download hosts rewritten by
                // dealPluginHost, whose JSONException propagates out of this callback.
                String result = NetworkStatus.post(maxLength, url, data, NetworkUtils.CompressType.GZIP, contentType);
                if (!TextUtils.isEmpty(result)) {
                    result = dealPluginHost(result);
                }
                return result;
            }

            @Override
            public String b() {
                return BaseApplication.getInst().getReleaseBuild();
            }
        });
        LogUtils.logToTags(TAG, "init Morpheus success");

        // Reports downloads of plugins whose config entry is marked precise_release; it is
        // registered only when uploadPluginDownload is on.
        d downloadReportListener = new d() {
            @Override
            public void a(String pkg, int phase) {
                // 11000: 插件下载成功
                if (phase == 11000) {
                    // Runs on the normal executor, so the network post below does not block the
                    // callback's thread.
                    TTExecutors.getNormalExecutor().execute(new Runnable() {
                        public void run() {
                            if (PLUGIN_BASE.equals(pkg)) {
                                sPluginBaseDownloadedCurrent = true;
                                AppLogNewUtils.onEventV3("xsg_tvplugin_downloaded", null);
                            }
                            // Scans the config list for the first entry whose a equals pkg.
                            // Nothing is sent if no entry matches, if that entry's m is not
                            // precise_release, or if the field read as md5 is null.
                            List<com.bytedance.morpheus.mira.b.a> pluginConfigs = com.bytedance.morpheus.mira.b.c.a().f();
                            int maxVersion = 0;
                            String md5 = null;
                            try {
                                boolean found = false;
                                for (com.bytedance.morpheus.mira.b.a plugin : pluginConfigs) {
                                    if (TextUtils.equals(pkg, plugin.a)) {
                                        found = true;
                                        if ("precise_release".equals(plugin.m)) {
                                            md5 = plugin.d;
                                            maxVersion = plugin.b;
                                            break;
                                        } else {
                                            return;
                                        }
                                    }
                                }
                                if (!found || md5 == null) {
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("packagename", pkg);
                                jsonObject.put("aid", BaseApplication.getInst().getAid());
                                // A device id that is not a number makes Long.valueOf throw, and
                                // the last catch then reports the download as failed.
                                jsonObject.put("device_id", Long.valueOf(TeaAgent.getServerDeviceId()));
                                jsonObject.put("md5", md5);
                                jsonObject.put("pkg_version", maxVersion);
                                // The first argument caps the response at 33554432 bytes, which is
                                // 32 MiB.
                                String response = NetworkStatus.post(33554432, PRECISE_URL, jsonObject.toString().getBytes(), NetworkUtils.CompressType.GZIP, "application/json; charset=utf-8");
                                JSONObject result = new JSONObject(response);
                                // A status_code of 0, which is also what optInt returns when the
                                // key is absent, reports success; any other code sends the server
                                // message as the result.
                                int statusCode = result.optInt("status_code");
                                JSONObject params = new JSONObject();
                                params.put("plugin", pkg);
                                if (statusCode == 0) {//成功
                                    params.put("result", "success");
                                } else {
                                    params.put("result", result.optString("message"));
                                }
                                params.put("plugin_version", maxVersion);
                                AppLogNewUtils.onEventV3("xsg_plugin_download", params);
                            } catch (CommonHttpException e) {
                                try {
                                    JSONObject params = new JSONObject();
                                    params.put("plugin", pkg);
                                    params.put("result", "failed");
                                    params.put("plugin_version", maxVersion);
                                    AppLogNewUtils.onEventV3("xsg_plugin_download", params);
                                } catch (JSONException e1) {
                                }
                            } catch (Exception e) {
                                JSONObject params = null;
                                try {
                                    params = new JSONObject();
                                    params.put("plugin", pkg);
                                    params.put("result", "failed");
                                    params.put("plugin_version", maxVersion);
                                    AppLogNewUtils.onEventV3("xsg_plugin_download", params);
                                } catch (JSONException e1) {
                                }
                            }
                        }
                    });
                }
            }
        };
        if (AppSettings.getInstance().uploadPluginDownload.enable()) {
            MiraMorpheusHelper.a(downloadReportListener);
        }
        if (AppSettings.getInstance().installPluginInBase.enable()) {
            MiraMorpheusHelper.a(sBaseLibInstallListener);
        }
    }

    /**
     * @param pluginPkg pluginPkg
     * @return maxVersionCode
     */
    static int getInstalledMaxVersion(String pluginPkg) {
        // Scans the plugin's package dir for subdirectories named version-N and returns the
        // largest N whose source apk exists, or -1 when none qualifies. For example, version-3,
        // version-7 with no apk, and version-5 give 5. A missing dir makes listFiles return null,
        // which also gives -1.
        int maxVersion = -1;
        String path = PluginDirHelper.getPackageDir(pluginPkg);
        File rootDir = new File(path);
        File[] versionDirFiles = rootDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname != null && pathname.getName().matches("^version-(\\d+)$");
            }
        });
        if (versionDirFiles != null && versionDirFiles.length > 0) {
            for (File file : versionDirFiles) {
                String fileName = file.getName();
                // The filter guarantees that the split yields the digit run at index 1.
                String verStr = fileName.split("-")[1];
                int ver = Integer.parseInt(verStr);
                // Versions not above the current best are skipped before the file check, so the
                // listing order does not affect the result.
                if (ver <= maxVersion) {
                    continue;
                }
                String sourceFile = PluginDirHelper.getSourceFile(pluginPkg, ver);
                File apkFile = new File(sourceFile);
                if (apkFile.exists()) {
                    maxVersion = ver;
                }
            }
        }
        return maxVersion;
    }

    /**
     * Runs on the main thread through the Mira bridge. Failed installs are dropped, so listeners
     * only ever see success as true.
     */
    static void onPluginFirstInstallResult(String pluginPackageName, boolean success) {
        if (!success) {
            return;
        }
        Logger.d(TAG, "onPluginFirstInstallResult: packageName=" + pluginPackageName
                + LaunchTraceUtils.isNewUserBoot());
        // Any successful first install marks this launch as a plugin update launch.
        LaunchTraceUtils.setIsUpdatePluginLaunch(true);
        if (sPluginBaseDownloadedCurrent && PLUGIN_BASE.equals(pluginPackageName)) {
            // sPluginBaseDownloadedCurrent表示本次运行中下载完毕基础库插件
            AppLogNewUtils.onEventV3("xsg_tvplugin_install", null);
        }
        if (sPluginFirstInstallResultListeners != null) {
            // Listeners are called on a snapshot array, so one may unregister itself during the
            // callback without disturbing the loop; null entries are skipped.
            PluginFirstInstallListener[] listeners = sPluginFirstInstallResultListeners.toArray(new PluginFirstInstallListener[sPluginFirstInstallResultListeners.size()]);
            for (PluginFirstInstallListener pluginFirstInstallResultListener : listeners) {
                if (pluginFirstInstallResultListener != null) {
                    pluginFirstInstallResultListener.onPluginFirstInstallResult(pluginPackageName, success);
                }
            }
        }

        // The cached cronet flag is refreshed before NetworkInit.loadCronet, so isCronetInstalled
        // reflects the new install from then on.
        if (PLUGIN_PACKAGENAME_CRONET.equals(pluginPackageName)) {
            updateCronetInstalledStatus();
            NetworkInit.loadCronet();
        }

        if (PLUGIN_LELINK.equals(pluginPackageName)) {
            // With launchLelinkOpt and lowPriorityOpt both off, the service starts now unless
            // launchLelinkServiceAfterXsg asks for the delay; with either opt on it is always
            // delayed. The delay is half of leLinkDelayStart, so 6000 gives 3000.
            if (!AppSettings.getInstance().launchLelinkOpt.enable() && !AppSettings.getInstance().lowPriorityOpt.enable()) {
                if (AppSettings.getInstance().launchLelinkServiceAfterXsg.enable()) {
                    MonitorHelper.runTask(() -> DelayedTaskHandler.get().postDelayed(new RunnableWrapper(() -> startLelinkService()), AppSettings.getInstance().leLinkDelayStart.get() / 2));
                } else {
                    startLelinkService();
                }
            } else {
                MonitorHelper.runTask(() -> DelayedTaskHandler.get().postDelayed(new RunnableWrapper(() -> startLelinkService()), AppSettings.getInstance().leLinkDelayStart.get() / 2));
            }
            if (AppSettings.getInstance().castFrequentlyLogUpload.enable()) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("stage", "installed");
                    params.put("plugin", "lelink");
                    params.put("duration", SystemClock.elapsedRealtime() - LaunchTraceUtils.getAppStartTime());
                    AppLogNewUtils.onEventV3("cast_sink_plugins_start_result", params);
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * Does nothing in processes that ProcessUtils excludes or when disableLelink is on. Starting
     * LelinkCheck and the optional report share one catch, so a failure in either is dropped
     * silently.
     */
    private static void startLelinkService() {
        if (ProcessUtils.isExcludedProcess(BaseApplication.getInst())) {
            return;
        }
        if (AppSettings.getInstance().disableLelink.enable()) {
            return;
        }
        try {
            BaseApplication.getInst().startService(new Intent(BaseApplication.getInst(), LelinkCheck.class));
            if (AppSettings.getInstance().castFrequentlyLogUpload.enable()) {
                JSONObject params = new JSONObject();
                params.put("stage", "try to start LelinkCheck service");
                params.put("stage_id", 0);
                params.put("from", "XGPluginHelper");
                params.put("extra", "startLelinkService from XGPluginHelper");
                params.put("plugin", "lelink");
                params.put("plugin_version", PluginPackageManager.getInstalledPluginVersion(PLUGIN_LELINK));
                params.put("event_timestamp", SystemClock.elapsedRealtime());
                params.put("duration", SystemClock.elapsedRealtime() - LaunchTraceUtils.getAppStartTime());
                AppLogNewUtils.onEventV3("cast_sink_lebo_service_start_result", params);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Called on the Mira callback thread. The business plugin's IPluginService implementation is
     * registered by class name right away, so the registration is in place before any load
     * listener runs.
     */
    public static void onPluginLoaded(final String pluginPackageName) {
        Logger2.info("MiraMethodHelper", "start onPluginLoaded");
        if (PLUGIN_BASE.equals(pluginPackageName)) {
            ServiceManager.registerService(IPluginService.class, PLUGIN_SERVICE_FULL_NAME);
            Logger2.info("MiraMethodHelper", "ServiceManager registerService success");
        }
        // postAtFrontOfQueue puts the fan-out ahead of pending main-thread messages; listeners get
        // a snapshot, as in the install path.
        MainThreadHandler.get().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (sPluginLoadListeners != null) {
                    PluginLoadListener[] listeners = sPluginLoadListeners.toArray(new PluginLoadListener[sPluginLoadListeners.size()]);
                    for (PluginLoadListener pluginLoadListener : listeners) {
                        if (pluginLoadListener != null) {
                            pluginLoadListener.onPluginLoaded(pluginPackageName);
                        }
                    }
                }
            }
        });
        if (PLUGIN_LELINK.equals(pluginPackageName) && AppSettings.getInstance().castFrequentlyLogUpload.enable()) {
            try {
                JSONObject params = new JSONObject();
                params.put("stage", "loaded");
                params.put("plugin", "lelink");
                params.put("duration", SystemClock.elapsedRealtime() - LaunchTraceUtils.getAppStartTime());
                AppLogNewUtils.onEventV3("cast_sink_plugins_start_result", params);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Null is ignored and the list is created on first use. A listener added twice is called
     * twice, and each unregister call removes one occurrence.
     */
    public static void registerPluginLoadResult(PluginLoadListener listener) {
        if (listener == null) {
            return;
        }
        if (sPluginLoadListeners == null) {
            sPluginLoadListeners = new ArrayList<>();
        }
        sPluginLoadListeners.add(listener);
    }

    public static void unRegisterPluginLoadResult(PluginLoadListener listener) {
        if (sPluginLoadListeners != null) {
            sPluginLoadListeners.remove(listener);
        }
    }

    /**
     * Same rules as registerPluginLoadResult: null is ignored, the list is created lazily and
     * duplicates are kept.
     */
    public static void registerPluginFirstInstallResult(PluginFirstInstallListener listener) {
        if (listener == null) {
            return;
        }
        if (sPluginFirstInstallResultListeners == null) {
            sPluginFirstInstallResultListeners = new ArrayList<>();
        }
        sPluginFirstInstallResultListeners.add(listener);
    }

    public static void unRegisterPluginFirstInstallResult(PluginFirstInstallListener listener) {
        if (sPluginFirstInstallResultListeners != null) {
            sPluginFirstInstallResultListeners.remove(listener);
        }
    }

    /**
     * Null or empty names are ignored; any other name is passed straight to the Morpheus call
     * below.
     */
    public static void forceDownload(String pluginPkg) {
        if (TextUtils.isEmpty(pluginPkg)) {
            return;
        }
        if (Logger.debug()) {
            Logger.d(TAG, "XGPluginHelper.forceDownload, packageName = " + pluginPkg);
        }

        com.bytedance.morpheus.c.a(pluginPkg);
    }

    /**
     * Every call schedules the shared task again. Repeat runs are tolerated because Morpheus setup
     * is guarded and the task rechecks the device id.
     */
    public static void autoDownloadPlugin() {
        MonitorHelper.scheduleTask(sAutoDownloadPluginTask);
    }

    private static void updateCronetInstalledStatus() {
        sIsCronetInstalled = PluginPackageManager.checkPluginInstalled(XGPluginHelper.PLUGIN_PACKAGENAME_CRONET);
    }

    /**
     * Fills the cache on the first call; onPluginFirstInstallResult refreshes it when cronet
     * installs.
     */
    public static boolean isCronetInstalled() {
        if (sIsCronetInstalled == null) {
            sIsCronetInstalled = PluginPackageManager.checkPluginInstalled(XGPluginHelper.PLUGIN_PACKAGENAME_CRONET);
        }
        return sIsCronetInstalled;
    }

    /**
     * Builds a JSON array string with one {packagename, versioncode} object per installed plugin,
     * for example [{"packagename":"com.alvabex.tv.lelink","versioncode":3}]. It returns "[]" when
     * none are installed, and skips any entry whose lookup throws.
     */
    public static String getPluginInfo() {
        List<String> allPlugins = PluginPackageManager.getInstalledPackageNames();
        JSONArray result = null;
        if (allPlugins != null && allPlugins.size() > 0) {
            for (String packageName : allPlugins) {
                try {
                    JSONObject pluginObject = new JSONObject();
                    pluginObject.put("packagename", packageName);
                    pluginObject.put("versioncode", PluginPackageManager.getInstalledPluginVersion(packageName));
                    if (result == null) {
                        result = new JSONArray();
                    }
                    result.put(pluginObject);
                } catch (Throwable e) {

                }
            }
        }
        if (result == null) {
            result = new JSONArray();
        }
        return result.toString();
    }

    /**
     * Returns false for a null or empty name without calling the helper.
     */
    public static boolean hasNewPlugin(String pkg) {
        return !TextUtils.isEmpty(pkg) && MiraMorpheusHelper.a(pkg);
    }

    // 替换插件下载地址与备用地址中的域名
    public static String dealPluginHost(String result) throws JSONException {
        // Parses the response only to find the URLs, then edits the raw string. For each plugin
        // entry, the first literal match of url becomes NetHostUtils.resolveDefaultUrl(url), and
        // each backup URL becomes resolveHostUrl(url, true). Quoting keeps dots and dollar signs
        // literal. A missing data object throws JSONException, and a missing plugin array leaves
        // the text unchanged.
        String targetUrl;
        JSONObject jsonObject = new JSONObject(result);
        JSONObject dataObject = jsonObject.getJSONObject("data");
        JSONArray plugin = dataObject.optJSONArray("plugin");
        if (plugin != null) {
            for (int i = 0; i < plugin.length(); i++) {
                JSONObject object = plugin.getJSONObject(i);
                targetUrl = object.optString("url");
                result = result.replaceFirst(Pattern.quote(targetUrl), Matcher.quoteReplacement(NetHostUtils.resolveDefaultUrl(targetUrl)));
                JSONArray backupUrls = object.optJSONArray("backup_urls");
                if (backupUrls != null) {
                    for (int j = 0; j < backupUrls.length(); j++) {
                        String backUrl = backupUrls.getString(j);
                        result = result.replaceFirst(Pattern.quote(backUrl),
                                Matcher.quoteReplacement(NetHostUtils.resolveHostUrl(backUrl, true)));
                    }

                }
            }
        }
        ImportantLog.d("XG_LOG", "plugin result:" + result);
        return result;
    }

    /**
     * Maps each installed plugin name to its version code; returns an empty, mutable map when none
     * are installed.
     */
    public static Map<String, Integer> getPluginInfoMap() {
        Map<String, Integer> result = new HashMap<>();
        List<String> allPlugins = PluginPackageManager.getInstalledPackageNames();
        if (allPlugins != null && !allPlugins.isEmpty()) {
            for (String plugin : allPlugins) {
                Integer versionCode = PluginPackageManager.getInstalledPluginVersion(plugin);
                result.put(plugin, versionCode);
            }
        }
        return result;
    }

    /**
     * Called on the main thread, at the front of its queue, for every plugin that finishes
     * loading.
     */
    public interface PluginLoadListener {
        void onPluginLoaded(String packageName);
    }

    /**
     * Called on the main thread only after successful first installs, so result is always true.
     */
    public interface PluginFirstInstallListener {
        void onPluginFirstInstallResult(String packageName, boolean result);
    }

    /**
     * Turns both skip-check settings off. initOnAttachBaseContext reads them on the next start, so
     * Mira then checks signatures for the business plugin and plugin ABI again.
     */
    public static void onAppException() {
        AppSettings.getInstance().skipCheckInternalPluginSign.set(0);
        AppSettings.getInstance().skipCheckPluginAbi.set(0);
    }
}
