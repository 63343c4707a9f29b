/*
 * Declares the process-wide settings object: a fixed set of typed preference items stored under
 * the name "app_setting" and exposed as public fields for callers to read. getInstance lazily
 * creates the one instance, and every item field stays null until addItems has run. addItems
 * creates each item with its key and default value, either at top level or grouped into NestedItem
 * containers named after server keys such as tv_tech_config or device_register. A server JSON push
 * goes to the base class first and is then forwarded, unchanged, to every AppSettingsListener that
 * ServiceRegistry returns. getAllItemDescs uses reflection over the annotated fields to pair item
 * keys with their @SettingsDesc texts.
 */
package com.alvabex.android.common.businesslib.common.app.settings;

import android.content.Context;
import android.text.TextUtils;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.monitor.LaunchTraceUtils;
import com.alvabex.android.common.businesslib.common.video.VideoCapability;
import com.alvabex.android.common.businesslib.listener.AppSettingsListener;
import com.bytedance.frameworks.core.service.ServiceRegistry;
import com.alvabex.storage.sp.BaseSettings;
import com.alvabex.storage.sp.item.BaseItem;
import com.alvabex.storage.sp.item.IItem;
import com.alvabex.storage.sp.item.IntItem;
import com.alvabex.storage.sp.item.LongItem;
import com.alvabex.storage.sp.item.NestedItem;
import com.alvabex.storage.sp.item.StringItem;
import com.alvabex.storage.sp.item.StringSetItem;
import com.alvabex.storage.sp.util.SettingsDesc;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The class is final and its only constructor is private, so getInstance is the only way code
 * outside this class gets an AppSettings.
 */
public final class AppSettings extends BaseSettings {
    /**
     * Declared volatile so the double-checked locking in getInstance works: a thread that reads a
     * non-null reference outside the lock also sees the constructor's writes.
     */
    private static volatile AppSettings instance;
    @SettingsDesc("启动优化延迟启动投屏")
    public IntItem launchLelinkOpt;
    @SettingsDesc("启动优化延迟DRM检测")
    public IntItem launchDrmOpt;
    @SettingsDesc("启动优化异步判断网络类型")
    public IntItem launchNetTypeOpt;
    @SettingsDesc("是否启用网络提前到宿主的优化")
    public IntItem preloadOnHost;
    @SettingsDesc("是否启用网络提前到 onCreate 阶段")
    public IntItem preloadMigrateCreate;
    @SettingsDesc("缓存结束后是否移出 PreloadNetCacheInterceptor")
    public IntItem removeCacheInterceptor;
    @SettingsDesc("缓存超时等待后是否继续执行网络请求")
    public IntItem retryWhenTimeOut;
    @SettingsDesc("是否启用在宿主侧预加载在首页封面图")
    public IntItem preloadCoverOnHost;
    @SettingsDesc("是否启用网络提前到宿主的的参数配置")
    public StringItem preloadUrlParams;
    @SettingsDesc("乐播投屏收到消息后 延迟xx 秒启动")
    public LongItem leLinkDelayStart;
    @SettingsDesc("延时开启lelink服务")
    public IntItem launchLelinkServiceAfterXsg;
    @SettingsDesc("开启乐播投屏前台服务")
    public IntItem lelinkServiceForeground;
    @SettingsDesc("投屏相关日志上报开关")
    public IntItem castFrequentlyLogUpload;
    @SettingsDesc("乐播进程是否初始化 applog")
    public IntItem lelinkInitApplog;
    public IntItem hotfixEnabled;
    public IntItem disableAccessibility;
    public IntItem cronetEnabled;
    @SettingsDesc("开启TTNET CA 注入方案")
    public IntItem ttnetCaTrust;
    public IntItem forceFixActivityDensity;
    public IntItem frescoTrimMemory;
    public IntItem uploadDeviceInfo;
    public IntItem morpheusInitOpt;
    public IntItem jatoLaunchOpt;
    public IntItem jatoVmShrink;
    public IntItem jatoDvmGcblocker;
    public IntItem jatoGcblockerDuration;
    public IntItem allowInsideDownloadManager;
    public IntItem skipCheckInternalPluginSign;
    public IntItem skipCheckPluginAbi;
    public IntItem promoteImportantThread;
    public IntItem asyncLoadCronetPlugin;
    public IntItem preInitVision;
    public IntItem useHoraeForAnr;
    public IntItem delayAfterLaunchTask;
    public IntItem delayAfterLaunchTask100;
    public IntItem npthDvmGcCrashFix;
    public IntItem qualityDelayLaunchOpt;
    public IntItem qualityDelayLaunchFirstDelay;
    public IntItem qualityNpthInitOpt;
    public IntItem qualityUpdateSplashLogo;
    public IntItem qualityCrashNotDumpHprof;
    public IntItem qualityNewUserPluginExp;
    public IntItem updateMd5Check;
    @SettingsDesc("pack misc log出现任何exception，是否break do while死循环，从循环中跳出")
    public IntItem applogAbortPackMiscOnException;
    @SettingsDesc("pack misc log出现SQLiteBlobTooBigException，是否扩大cursor window size")
    public IntItem applogExtendCursorOnOverflow;
    @SettingsDesc("关闭Apm的LooperMonitor，提升性能")
    public IntItem forbidLooperMonitor;
    @SettingsDesc("关闭Apm的PerfMonitorManager相关功能，提升性能")
    public IntItem forbidPerfManagerMonitor;
    public IntItem forbidDiskCollect;
    @SettingsDesc("关闭Apm的存储未采样日志，提升性能")
    public IntItem forbidFpsCollect;
    @SettingsDesc("关闭Apm的采集未采样的性能陌路哎，提升性能")
    public IntItem forbidCpuCollect;
    public IntItem launchFinishedInitDelayTime;
    public IntItem webViewUserAgentEnable;
    public IntItem appBootPerfMonitorEnable;
    public IntItem jatoNonVerify;
    public IntItem skipSplashLoading;
    public IntItem asyncInitTtNet;
    public IntItem asyncInitFresco;
    public IntItem appClientTestExp;
    public IntItem appLogWaitDid;
    public IntItem splashMainMerge;
    public IntItem appLogOpt;
    public IntItem lightMiraEnabled;
    public IntItem mergeDexEnabled;
    public IntItem blockLogicOpt;
    public IntItem fastTraceEnabled;
    @SettingsDesc("MetaSec 全量采集开关")
    public IntItem msFullCollectSetting;
    public IntItem plutoLoadOpt;
    public IntItem plutoTimeoutWaitOpt;
    public IntItem disableClassVerify;
    public IntItem disableArtClassVerify;
    public IntItem asyncLoadTvPlugin;
    public IntItem ottRepairDelayTime;
    public IntItem mediaCodecCrashTryFix;
    public IntItem skpaintCrashTryFix;
    public IntItem fixLoadDexGc4Crash;
    public IntItem skpaintListCacheLength;
    public IntItem asyncInstallInternalPlugin;
    public IntItem miraLoadClassOpt;
    public IntItem pluginFindClassOpt;
    public IntItem miraInvokePathOpt;
    public IntItem sliverLaunchTrace;
    public IntItem qualityLaunchSaveuRequestOpt;
    public IntItem qualityLaunchMd5Opt;
    @SettingsDesc("是否提前注入Cronet插件")
    public IntItem preloadCronetPlugin;
    @SettingsDesc("是否提前初始化TTNet")
    public IntItem preloadTtnetEnabled;
    @SettingsDesc("是否使用TTNet预连接默认配置")
    public IntItem useDefaultTncConfig;
    @SettingsDesc("图片磁盘缓存位置,默认内置存储")
    public IntItem imageDiskCacheSd;
    @SettingsDesc("内置插件下载成功上报开关,默认打开")
    public IntItem uploadPluginDownload;
    @SettingsDesc("基础库插件安装后，触发内置的业务插件安装，默认打开")
    public IntItem installPluginInBase;
    @SettingsDesc("是否优化 ttnet 请求池")
    public IntItem ttnetThreadsOpt;
    @SettingsDesc("是否优化 Fresco 缓存池")
    public IntItem frescoConfigOpt;
    @SettingsDesc("URLConnection是否启用域名替换")
    public IntItem enableUrlReplaceHost;
    @SettingsDesc("是否在宿主侧尝试做 OpenApi 的强插处理")
    public IntItem enableOpenApi;
    @SettingsDesc("是否启用ToastCompat")
    public IntItem toastCompat;
    @SettingsDesc("是否启用ToastFix")
    public IntItem toastFix;
    @SettingsDesc("是否打开Applog的alog日志打印")
    public IntItem applogPrintAlog;
    @SettingsDesc("是否打开Applog的外部缓存did")
    public IntItem applogShareStorage;
    @SettingsDesc("是否在开启低优任务优化")
    public IntItem lowPriorityOpt;
    @SettingsDesc("Did重复问题修复开关控制是否打开")
    public IntItem didFix;
    /**
     * Created in addItems under the device_register nested item, with a new empty HashSet as its
     * default. blackTraitSet is built the same way, so the two defaults never share one set
     * object.
     */
    @SettingsDesc("异常mac地址黑名单")
    public StringSetItem errorMacBlackSet;
    @SettingsDesc("Did特征值黑名单")
    public StringSetItem blackTraitSet;
    @SettingsDesc("强制清洗Did")
    public IntItem forceRefreshDid;
    @SettingsDesc("旋转屏适配debug默认关闭")
    public IntItem debugScreenSensor;
    /**
     * Belongs to the intercept_host_config nested item, not to tv_tech_config, and starts out as a
     * new empty HashSet.
     */
    @SettingsDesc("域名替换白名单")
    public StringSetItem appHostMapping;
    /**
     * The annotation gives the unit as seconds. addItems sets the default to 3 and registers the
     * item under intercept_host_config.
     */
    @SettingsDesc("更新http降级标记位时间间隔，单位s")
    public IntItem httpDowngradeTimeGap;
    @SettingsDesc("修复impression埋点重复上报的问题")
    public IntItem fixImpressionDuplicate;
    @SettingsDesc("提前加载启动期间的类")
    public IntItem preLoadClass;
    public LongItem appBootPerfMonitorTime;
    public IntItem enterPluginViaResult;
    public IntItem copyPluginViaRename;
    public IntItem activityLeakTime;
    public IntItem fixActivityLeak;
    public LongItem compDexOatDelayTime;
    public LongItem pluginSettingUpdateDelayTime;
    public IntItem interceptCdnHost;
    public IntItem forceHttp;
    /**
     * The priority over forceHttp that the annotation describes is not enforced in this class:
     * both are independent IntItems under intercept_host_config, each defaulting to 0, and any
     * precedence is left to the code that reads them.
     */
    @SettingsDesc("强制使用https，安全合规需求，优先级高于http")
    public IntItem forceHttps;
    public StringItem webViewUserAgent;
    public LongItem lastRemoveDumpTime;
    public IntItem settingsFallbackHttp;
    public IntItem godzillaEnabled;
    public IntItem godzillaPthreadCreateHook;
    public IntItem sysoptimizerNativeThreadShrink;
    public IntItem ttnetTncEnabled;
    @SettingsDesc("是否展示图片大小信息")
    public IntItem imageDebugInfoEnabled;
    @SettingsDesc("是否使用自定义CacheKeyFactory")
    public IntItem imageCacheKeyEnabled;
    public LongItem requestServerTime;
    public IntItem qualitySettingsAsync;
    @SettingsDesc("插件下载调度优化")
    public IntItem qualityPluginDispatcherOpt;
    public LongItem qualityPluginDownloadDelay;
    public LongItem qualityPluginPriorityDelay;
    public IntItem qualityIpcOpt;
    public IntItem qualityHttpCacheForbid;
    public IntItem defaultSettingLoaded;
    @SettingsDesc("直播场景屏蔽api上报")
    public IntItem liveBlockApiMonitor;
    @SettingsDesc("基础库版本差异化下发")
    public IntItem enableUpdateBasePlugin;
    @SettingsDesc("短视频开启的ConfigDash(宿主)")
    public IntItem shortVideoConfigDash;
    @SettingsDesc("横版视频适配系统播放器(宿主)")
    public IntItem landVideoOsPlayer;
    @SettingsDesc("横版视频适配软解(宿主)")
    public IntItem landVideoSoftDecode;
    @SettingsDesc("横版视频适配H265(宿主)")
    public IntItem landVideoH265;
    @SettingsDesc("横版视频适配4k(宿主)")
    public IntItem landVideo4k;
    @SettingsDesc("竖版视频适配软解(宿主)")
    public IntItem portVideoSoftDecode;
    @SettingsDesc("竖版视频适配H265(宿主)")
    public IntItem portVideoH265;
    @SettingsDesc("长视频开启HLS(宿主)")
    public IntItem longVideoHls;
    @SettingsDesc("短视频开启HLS(宿主)")
    public IntItem shortVideoHls;
    @SettingsDesc("长视频开启ConfigDash(宿主)")
    public IntItem longVideoConfigDash;
    @SettingsDesc("长视频cdn类型开关(宿主)")
    public IntItem longVideoCdnType;
    /**
     * The annotation lists the values 0, 1 and 2. addVideoPlayerItems registers this item under
     * the key video_dataloader_cdn_type with a default of 1, while the long and short variants
     * default to 0.
     */
    @SettingsDesc("中视频cdn类型开关 0表示cdn 1星域pcdn 2自研pcdn(宿主)")
    public IntItem midVideoCdnType;
    @SettingsDesc("短视频cdn类型开关(宿主)")
    public IntItem shortVideoCdnType;
    @SettingsDesc("竖版视频适配开关(宿主)")
    public IntItem portVideoOsPlayer;
    @SettingsDesc("视频播放扩展参数(宿主)")
    public StringItem videoPlayerExtraAppend;
    @SettingsDesc("视频播放参数(宿主)")
    public IntItem videoPlayerParamsMode;
    public IntItem unifyApiUseragent;
    public LongItem clearCacheTime;
    public IntItem lastVersionCode;
    public StringItem adTrackUrlList;
    public IntItem lastHintVersion;
    public IntItem hintVersionDelayDays;
    public LongItem lastHintTime;
    public IntItem preDownloadVersion;
    public LongItem preDownloadStartTime;
    public IntItem preDownloadDelayDays;
    public IntItem checkChannelEnabled;
    public IntItem updateVideoPause;
    public LongItem preDownloadDelaySecond;
    public IntItem videoSpBlockEnabled;
    public StringItem abVersion;
    public IntItem disableLelink;
    @SettingsDesc("是否更改获取网络类型的间隔时间")
    public IntItem networkTypeInterval;
    @SettingsDesc("是否禁用 Sensor 的能力使用")
    public IntItem sensorDisabled;
    @SettingsDesc("是否启用ALog")
    public IntItem alogEnabled;
    @SettingsDesc("是否启用Applog重构版BdTracker")
    public IntItem useBdTracker;
    public IntItem disallowSecApiCrash;
    @SettingsDesc("是否禁用创维盒子的兜底修复能力")
    public IntItem boxFallbackRepairDisabled;
    @SettingsDesc("是否启用启动优化，关闭 APM 的卡顿检测")
    public IntItem launchBlockCheckOpt;

    /**
     * Lazy singleton built with double-checked locking. The first check avoids taking the lock
     * once the instance exists. The second check, made inside the lock, stops two threads that
     * both saw null from each constructing an instance. The debug flag is always false here.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized(AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings(BaseApplication.getInst(), false);
                }
            }
        }

        return instance;
    }

    /**
     * Only passes the context, the storage name "app_setting" and the debug flag to BaseSettings;
     * this class never calls addItems or initItems itself.
     */
    private AppSettings(Context context, boolean isDebug) {
        super(context, "app_setting", isDebug);
    }

    /**
     * Server settings update the items, then go to each AppSettingsListener registered in
     * ServiceRegistry.
     */
    @Override
    public void updateSettingsFromServer(JSONObject json) {
        // The base class receives the JSON first, including a null value, so listeners run only
        // after that call has returned.
        super.updateSettingsFromServer(json);
        // A null payload still reaches the base class but notifies no listener. A non-null one is
        // passed as the same JSONObject to each listener in the order getServices returns them.
        if (json != null) {
            // A listener that throws stops the loop, so the listeners after it in that order are
            // not notified for this update.
            for (AppSettingsListener listener : ServiceRegistry.getServices(AppSettingsListener.class)) {
                listener.onSettingsUpdated(json);
            }
        }
    }

    @Override
    public List<IItem<?>> getAllItems() {
        // Returns the inherited mItems reference directly rather than a copy, so callers see the
        // same list object the base class holds.
        return this.mItems;
    }

    @Override
    public Map<String, String> getAllItemDescs() {
        // A new map is built on every call; nothing is cached between calls.
        Map<String, String> descs = new HashMap<>();

        try {
            // getDeclaredFields covers only fields declared in AppSettings itself, so items
            // defined in BaseSettings never get a description here.
            Field[] fields = AppSettings.class.getDeclaredFields();
            if (fields != null) {
                for(int i = 0; i < fields.length; ++i) {
                    Field field = fields[i];
                    // Only fields whose declared type is BaseItem or a subclass and that carry
                    // @SettingsDesc pass this check. That excludes the static instance field and
                    // every unannotated item field.
                    if (BaseItem.class.isAssignableFrom(field.getType()) && field.isAnnotationPresent(SettingsDesc.class)) {
                        // The item fields are public, but setAccessible keeps the read working for
                        // any non-public annotated field added later.
                        field.setAccessible(true);
                        BaseItem item = (BaseItem)field.get(this);
                        // The field is null if this runs before addItems has assigned it, and such
                        // a field is simply skipped.
                        if (item != null) {
                            SettingsDesc desc = field.getAnnotation(SettingsDesc.class);
                            // A field whose annotation text is empty is skipped, so the map never
                            // holds an empty description.
                            if (!TextUtils.isEmpty(desc.value())) {
                                // The map is keyed by the item's key, not the field name.
                                // landVideoOsPlayer and portVideoOsPlayer are both created with
                                // the key enable_os_player under different nested items. If getKey
                                // returns the same string for both, the later put replaces the
                                // earlier one, and because getDeclaredFields has no defined order,
                                // which description survives is not fixed.
                                descs.put(item.getKey(), desc.value());
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return descs;
    }

    /**
     * Left empty. All item creation happens in addItems, which also assigns the public fields.
     */
    @Override
    protected void initItems() {
    }

    @Override
    protected void addItems() {
        // Brackets item construction in a launch-trace span; endSpan is the last statement of this
        // method, so the span covers every addItem call below, including those in
        // addVideoPlayerItems.
        LaunchTraceUtils.startSpan("START_UP", "period_plugin_settings");
        // addItem returns a value that is assigned straight to the field without a cast. Top-level
        // items like this one are created with their own keys and are not wrapped in a NestedItem.
        this.allowInsideDownloadManager = this.addItem(new IntItem("allow_inside_download_manager", 1, true, 1));
        this.sliverLaunchTrace = this.addItem(new IntItem("sliver_launch_trace_enable", 0, false, 38));
        // This item and the version, hint and pre-download items after it are top-level values
        // whose defaults are 0, 0L or an empty string. unifyApiUseragent is the exception and
        // defaults to -1.
        this.defaultSettingLoaded = this.addItem(new IntItem("default_setting_loaded", 0, false, 1));
        this.unifyApiUseragent = this.addItem(new IntItem("unify_api_useragent", -1, false, 1));
        this.clearCacheTime = this.addItem(new LongItem("clear_cache_time", 0L, false, 1));
        this.lastHintVersion = this.addItem(new IntItem("last_hint_version", 0, false, 1));
        this.hintVersionDelayDays = this.addItem(new IntItem("hint_version_delay_days", 0, false, 1));
        this.lastHintTime = this.addItem(new LongItem("last_hint_time", 0L, false, 1));
        this.lastVersionCode = this.addItem(new IntItem("last_version_code", 0, false, 1));
        this.preDownloadVersion = this.addItem(new IntItem("pre_download_version", 0, true, 1));
        this.preDownloadStartTime = this.addItem(new LongItem("pre_download_start_time", 0L, true, 1));
        this.preDownloadDelayDays = this.addItem(new IntItem("pre_download_delay_days", 0, true, 1));
        this.preDownloadDelaySecond = this.addItem(new LongItem("pre_download_delay_second", 0L, true, 1));
        this.adTrackUrlList = this.addItem(new StringItem("ad_track_url_list", "", true, 1));
        this.videoSpBlockEnabled = this.addItem(new IntItem("video_sp_block_enabled", 1, true, 3));
        this.abVersion = this.addItem(new StringItem("ab_version", "", true, 1));
        // The same local nestedItem is reused for several containers. Each assignment changes
        // which container the following addSubItem calls attach to, so an item's place in this
        // sequence decides its group.
        NestedItem nestedItem = this.addItem(new NestedItem("tv_update_config"));
        // addSubItem's result is cast back to the concrete item type, so the object passed in must
        // be an IntItem here, or the cast throws ClassCastException.
        this.updateVideoPause = (IntItem)nestedItem.addSubItem(new IntItem("update_video_pause", 0, true, 40));
        this.checkChannelEnabled = (IntItem)nestedItem.addSubItem(new IntItem("check_channel_enabled", 1, true, 40));
        // From here until the reassignment to device_register, every addSubItem on nestedItem
        // lands in tv_tech_config, including the two items added after intercept_host_config.
        nestedItem = this.addItem(new NestedItem("tv_tech_config"));
        // these items get their sync mode before being added to the nested item
        this.qualitySettingsAsync = (IntItem)nestedItem.addSubItem(new IntItem("quality_settings_async", 0, true, 38).setValueSyncMode(1));
        this.qualityPluginDispatcherOpt = (IntItem)nestedItem.addSubItem(new IntItem("quality_plugin_dispatcher_opt", 1, true, 38).setValueSyncMode(1));
        this.qualityPluginDownloadDelay = (LongItem)nestedItem.addSubItem(new LongItem("quality_plugin_download_delay", 10000L, true, 38).setValueSyncMode(1));
        this.qualityPluginPriorityDelay = (LongItem)nestedItem.addSubItem(new LongItem("quality_plugin_priority_delay", 60000L, true, 38).setValueSyncMode(1));
        // Here setValueSyncMode runs on the field after the item has been attached, unlike the
        // chained calls just above. Keep each item's existing order when editing.
        this.qualityIpcOpt = (IntItem)nestedItem.addSubItem(new IntItem("quality_ipc_opt", 0, true, 38));
        this.qualityIpcOpt.setValueSyncMode(1);
        this.qualityHttpCacheForbid = (IntItem)nestedItem.addSubItem(new IntItem("quality_http_cache_forbid", 0, true, 38));
        this.qualityHttpCacheForbid.setValueSyncMode(1);
        this.qualityLaunchMd5Opt = (IntItem)nestedItem.addSubItem(new IntItem("quality_launch_md5_opt", 1, true, 38));
        this.qualityLaunchMd5Opt.setValueSyncMode(1);
        this.qualityLaunchSaveuRequestOpt = (IntItem)nestedItem.addSubItem(new IntItem("quality_launch_saveu_request_opt", 0, true, 38));
        this.qualityLaunchSaveuRequestOpt.setValueSyncMode(1);
        this.toastCompat = (IntItem)nestedItem.addSubItem(new IntItem("toast_compat", 1, true, 28));
        this.toastFix = (IntItem)nestedItem.addSubItem(new IntItem("toast_fix", 0, true, 28));
        this.applogPrintAlog = (IntItem)nestedItem.addSubItem(new IntItem("enable_applog_print_alog", 0, true, 37));
        this.enableUpdateBasePlugin = (IntItem)nestedItem.addSubItem(new IntItem("enable_update_base_plugin", 1, true, 42));
        // This item, and several below such as imageDiskCacheSd and enableUrlReplaceHost, set the
        // mode explicitly to 0, while most of the others that call setValueSyncMode use 1.
        this.enableUpdateBasePlugin.setValueSyncMode(0);
        this.sensorDisabled = (IntItem)nestedItem.addSubItem(new IntItem("sensor_disable", 1, true, 28));
        this.alogEnabled = (IntItem)nestedItem.addSubItem(new IntItem("alog_enable", 1, true, 28));
        this.boxFallbackRepairDisabled = (IntItem)nestedItem.addSubItem(new IntItem("box_fallback_repair_disable", 1, true, 28));
        this.launchBlockCheckOpt = (IntItem)nestedItem.addSubItem(new IntItem("launch_logic_block_check_opt", 0, true, 28));
        this.launchDrmOpt = (IntItem)nestedItem.addSubItem(new IntItem("launch_logic_drm_opt", 0, true, 28));
        this.launchLelinkOpt = (IntItem)nestedItem.addSubItem(new IntItem("launch_logic_lelink_opt", 0, true, 28));
        this.launchNetTypeOpt = (IntItem)nestedItem.addSubItem(new IntItem("launch_logic_net_type_opt", 0, true, 28));
        this.preloadOnHost = (IntItem)nestedItem.addSubItem(new IntItem("preload_on_host", 0, true, 28));
        this.preloadMigrateCreate = (IntItem)nestedItem.addSubItem(new IntItem("preload_migrate_create", 1, true, 28));
        this.removeCacheInterceptor = (IntItem)nestedItem.addSubItem(new IntItem("remove_cache_interceptor", 1, true, 28));
        this.retryWhenTimeOut = (IntItem)nestedItem.addSubItem(new IntItem("retry_when_time_out", 0, true, 28));
        this.preloadCoverOnHost = (IntItem)nestedItem.addSubItem(new IntItem("preload_cover_on_host", 0, true, 28));
        // The default is null rather than an empty string, so code reading preloadUrlParams has to
        // handle a null value.
        this.preloadUrlParams = (StringItem)nestedItem.addSubItem(new StringItem("preload_url_params", null, true, 28));
        // Defaults to 9000L. Its key keeps the mixed-case spelling leLink_delay_start, and
        // renaming the key would stop matching values already stored or sent under the old key.
        this.leLinkDelayStart = (LongItem)nestedItem.addSubItem(new LongItem("leLink_delay_start", 9000L, true, 28));
        this.networkTypeInterval = (IntItem)nestedItem.addSubItem(new IntItem("network_type_interval", 0, true, 28));
        this.hotfixEnabled = (IntItem)nestedItem.addSubItem(new IntItem("hotfix_enabled", 1, true, 6));
        this.disableAccessibility = (IntItem)nestedItem.addSubItem(new IntItem("disable_accessibility_enabled", 1, true, 22));
        this.ttnetCaTrust = (IntItem)nestedItem.addSubItem(new IntItem("ca_trust", 1, true, 20));
        this.ttnetCaTrust.setValueSyncMode(1);
        this.cronetEnabled = (IntItem)nestedItem.addSubItem(new IntItem("cronet_enabled", 1, true, 23));
        this.forceFixActivityDensity = (IntItem)nestedItem.addSubItem(new IntItem("force_fix_activity_density", 0, true, 22));
        this.compDexOatDelayTime = (LongItem)nestedItem.addSubItem(new LongItem("comp_dex_oat_delay_time", 90000L, true, 22));
        this.pluginSettingUpdateDelayTime = (LongItem)nestedItem.addSubItem(new LongItem("plugin_setting_update_delay_time", 3000L, true, 20));
        this.frescoTrimMemory = (IntItem)nestedItem.addSubItem(new IntItem("fresco_trim_memory_enabled", 1, true, 22));
        // activityLeakTime and ottRepairDelayTime are IntItems with a default of 60000, while the
        // similar values compDexOatDelayTime and appBootPerfMonitorTime are LongItems. The type
        // chosen here decides which cast and getter callers must use.
        this.activityLeakTime = (IntItem)nestedItem.addSubItem(new IntItem("activity_leak_time", 60000, true, 22));
        this.fixActivityLeak = (IntItem)nestedItem.addSubItem(new IntItem("fix_activity_leak", 1, true, 22));
        this.webViewUserAgentEnable = (IntItem)nestedItem.addSubItem(new IntItem("web_view_user_agent_enable", 1, true, 22));
        this.appBootPerfMonitorEnable = (IntItem)nestedItem.addSubItem(new IntItem("app_boot_perf_monitor_enable", 1, true, 22));
        this.appBootPerfMonitorTime = (LongItem)nestedItem.addSubItem(new LongItem("app_boot_perf_monitor_time", 60000L, true, 22));
        this.enterPluginViaResult = (IntItem)nestedItem.addSubItem(new IntItem("enter_plugin_via_result", 1, true, 22));
        this.enterPluginViaResult.setValueSyncMode(1);
        this.copyPluginViaRename = (IntItem)nestedItem.addSubItem(new IntItem("copy_plugin_via_rename_to", 1, true, 22));
        this.disableClassVerify = (IntItem)nestedItem.addSubItem(new IntItem("disable_class_verify_enabled", 1, true, 22));
        this.disableClassVerify.setValueSyncMode(1);
        this.disableArtClassVerify = (IntItem)nestedItem.addSubItem(new IntItem("disable_art_class_verify_enabled", 0, true, 22));
        this.disableArtClassVerify.setValueSyncMode(1);
        this.asyncLoadTvPlugin = (IntItem)nestedItem.addSubItem(new IntItem("async_load_tv_plugin", 1, true, 22));
        this.asyncLoadTvPlugin.setValueSyncMode(1);
        this.ottRepairDelayTime = (IntItem)nestedItem.addSubItem(new IntItem("ott_repair_delay_time", 60000, true, 22));
        this.mediaCodecCrashTryFix = (IntItem)nestedItem.addSubItem(new IntItem("media_codec_crash_try_fix_enabled", 1, true, 23));
        this.skpaintCrashTryFix = (IntItem)nestedItem.addSubItem(new IntItem("skpaint_crash_try_fix_enabled", 1, true, 22));
        this.fixLoadDexGc4Crash = (IntItem)nestedItem.addSubItem(new IntItem("fix_load_dex_gc4_crash_enabled", 0, true, 34));
        this.skpaintListCacheLength = (IntItem)nestedItem.addSubItem(new IntItem("skpaint_list_cache_length", 100, true, 22));
        this.asyncLoadCronetPlugin = (IntItem)nestedItem.addSubItem(new IntItem("async_load_cronet_plugin", 0, true, 22));
        this.launchFinishedInitDelayTime = (IntItem)nestedItem.addSubItem(new IntItem("launch_finished_init_delay_time", 0, true, 22));
        this.pluginFindClassOpt = (IntItem)nestedItem.addSubItem(new IntItem("opt_plugin_find_class", 1, true, 22));
        this.asyncInstallInternalPlugin = (IntItem)nestedItem.addSubItem(new IntItem("async_install_internal_plugin", 1, true, 22));
        this.skipCheckInternalPluginSign = (IntItem)nestedItem.addSubItem(new IntItem("skip_check_internal_plugin_sign", 1, true, 30));
        this.skipCheckInternalPluginSign.setValueSyncMode(1);
        this.skipCheckPluginAbi = (IntItem)nestedItem.addSubItem(new IntItem("skip_check_plugin_abi", 1, true, 30));
        this.skipCheckPluginAbi.setValueSyncMode(1);
        this.promoteImportantThread = (IntItem)nestedItem.addSubItem(new IntItem("promote_important_thread", 1, true, 30));
        this.promoteImportantThread.setValueSyncMode(1);
        this.miraLoadClassOpt = (IntItem)nestedItem.addSubItem(new IntItem("opt_mira_load_class", 1, true, 22));
        this.miraInvokePathOpt = (IntItem)nestedItem.addSubItem(new IntItem("opt_mira_invoke_path", 1, true, 22));
        this.uploadDeviceInfo = (IntItem)nestedItem.addSubItem(new IntItem("upload_device_info", 1, true, 22));
        this.morpheusInitOpt = (IntItem)nestedItem.addSubItem(new IntItem("morpheus_init_opt_enable", 1, true, 22));
        this.jatoLaunchOpt = (IntItem)nestedItem.addSubItem(new IntItem("jato_launch_opt_enable", 0, true, 30));
        this.jatoLaunchOpt.setValueSyncMode(1);
        this.jatoVmShrink = (IntItem)nestedItem.addSubItem(new IntItem("jato_vm_shrink_enable", 0, true, 30));
        this.jatoVmShrink.setValueSyncMode(1);
        this.jatoDvmGcblocker = (IntItem)nestedItem.addSubItem(new IntItem("jato_dvm_gcblocker_enable", 0, true, 30));
        this.jatoDvmGcblocker.setValueSyncMode(1);
        this.jatoGcblockerDuration = (IntItem)nestedItem.addSubItem(new IntItem("jato_gcblocker_duration", 5000, true, 30));
        this.jatoGcblockerDuration.setValueSyncMode(1);
        this.jatoNonVerify = (IntItem)nestedItem.addSubItem(new IntItem("jato_non_verify_enable", 0, true, 30));
        this.jatoNonVerify.setValueSyncMode(1);
        this.asyncInitTtNet = (IntItem)nestedItem.addSubItem(new IntItem("async_init_tt_net", 0, true, 25));
        this.asyncInitFresco = (IntItem)nestedItem.addSubItem(new IntItem("async_init_fresco", 1, true, 25));
        this.asyncInitFresco.setValueSyncMode(1);
        // These two default to -1 instead of 0 or 1. A reader that only checks for 1 treats the
        // unset default the same as 0.
        this.appClientTestExp = (IntItem)nestedItem.addSubItem(new IntItem("app_client_test_exp_enable", -1, true, 16));
        this.appLogWaitDid = (IntItem)nestedItem.addSubItem(new IntItem("app_log_wait_did_enable", -1, true, 16));
        this.splashMainMerge = (IntItem)nestedItem.addSubItem(new IntItem("splash_main_merge", 0, true, 22));
        this.splashMainMerge.setValueSyncMode(1);
        // This is the only sub-item of tv_tech_config created with false as its third argument;
        // every other one there passes true.
        this.imageDebugInfoEnabled = (IntItem)nestedItem.addSubItem(new IntItem("image_debug_info_enable", 0, false, 16));
        this.imageDebugInfoEnabled.setValueSyncMode(1);
        this.imageCacheKeyEnabled = (IntItem)nestedItem.addSubItem(new IntItem("image_cache_key_enable", 1, true, 23));
        this.appLogOpt = (IntItem)nestedItem.addSubItem(new IntItem("app_log_opt_enable", 0, true, 22));
        this.appLogOpt.setValueSyncMode(1);
        this.lightMiraEnabled = (IntItem)nestedItem.addSubItem(new IntItem("light_mira_enable", 0, true, 27));
        this.lightMiraEnabled.setValueSyncMode(1);
        this.mergeDexEnabled = (IntItem)nestedItem.addSubItem(new IntItem("merge_dex_enable", 0, true, 27));
        this.mergeDexEnabled.setValueSyncMode(1);
        this.blockLogicOpt = (IntItem)nestedItem.addSubItem(new IntItem("block_logic_opt", 0, true, 22));
        this.fastTraceEnabled = (IntItem)nestedItem.addSubItem(new IntItem("fast_trace_enabled", 0, true, 29));
        this.fastTraceEnabled.setValueSyncMode(1);
        this.msFullCollectSetting = (IntItem)nestedItem.addSubItem(new IntItem("ms_full_collect_setting", 0, true, 29));
        this.skipSplashLoading = (IntItem)nestedItem.addSubItem(new IntItem("skip_splash_loading", 0, true, 30));
        this.skipSplashLoading.setValueSyncMode(1);
        this.preloadCronetPlugin = (IntItem)nestedItem.addSubItem(new IntItem("preload_cronet_plugin", 0, true, 31));
        this.preloadTtnetEnabled = (IntItem)nestedItem.addSubItem(new IntItem("preload_ttnet_enable", 0, true, 31));
        this.useDefaultTncConfig = (IntItem)nestedItem.addSubItem(new IntItem("use_default_tnc_config", 0, true, 31));
        this.plutoLoadOpt = (IntItem)nestedItem.addSubItem(new IntItem("pluto_load_opt_enabled", 0, true, 32));
        this.plutoLoadOpt.setValueSyncMode(1);
        this.plutoTimeoutWaitOpt = (IntItem)nestedItem.addSubItem(new IntItem("pluto_timeout_wait_opt_enabled", 0, true, 32));
        this.plutoTimeoutWaitOpt.setValueSyncMode(1);
        this.imageDiskCacheSd = (IntItem)nestedItem.addSubItem(new IntItem("image_disk_cache_sd", 0, true, 33));
        this.imageDiskCacheSd.setValueSyncMode(0);
        this.uploadPluginDownload = (IntItem)nestedItem.addSubItem(new IntItem("upload_plugin_download", 1, true, 33));
        this.uploadPluginDownload.setValueSyncMode(0);
        this.installPluginInBase = (IntItem)nestedItem.addSubItem(new IntItem("install_tv_plugin_in_base_plugin", 1, true, 35));
        this.installPluginInBase.setValueSyncMode(0);
        this.ttnetThreadsOpt = (IntItem)nestedItem.addSubItem(new IntItem("ttnet_threads_opt", 0, true, 33));
        this.ttnetThreadsOpt.setValueSyncMode(0);
        this.frescoConfigOpt = (IntItem)nestedItem.addSubItem(new IntItem("fresco_config_opt", 0, true, 33));
        this.frescoConfigOpt.setValueSyncMode(0);
        this.enableOpenApi = (IntItem)nestedItem.addSubItem(new IntItem("enable_open_api", 1, true, 28));
        this.lowPriorityOpt = (IntItem)nestedItem.addSubItem(new IntItem("low_priority_opt", 0, true, 28));
        this.disableLelink = (IntItem)nestedItem.addSubItem(new IntItem("disable_lelink", 0, true, 24));
        this.preInitVision = (IntItem)nestedItem.addSubItem(new IntItem("pre_init_vision", 0, true, 34));
        this.useHoraeForAnr = (IntItem)nestedItem.addSubItem(new IntItem("use_horae_for_anr", 0, true, 34));
        this.disallowSecApiCrash = (IntItem)nestedItem.addSubItem(new IntItem("disallow_sec_api_crash", 0, true, 34));
        this.preLoadClass = (IntItem)nestedItem.addSubItem(new IntItem("pre_load_class", 0, true, 34));
        this.preLoadClass.setValueSyncMode(1);
        this.delayAfterLaunchTask = (IntItem)nestedItem.addSubItem(new IntItem("delay_after_launch_task_time", 0, true, 34));
        // Paired with delayAfterLaunchTask. The two are separate items with separate keys, and
        // their defaults are 0 and 100.
        this.delayAfterLaunchTask100 = (IntItem)nestedItem.addSubItem(new IntItem("delay_after_launch_task_time_100", 100, true, 34));
        this.npthDvmGcCrashFix = (IntItem)nestedItem.addSubItem(new IntItem("npth_dvm_gc_crash_fix_enable", 1, true, 34));
        this.npthDvmGcCrashFix.setValueSyncMode(1);
        this.qualityDelayLaunchOpt = (IntItem)nestedItem.addSubItem(new IntItem("quality_delay_launch_opt", 0, true, 38));
        this.qualityDelayLaunchOpt.setValueSyncMode(1);
        this.qualityDelayLaunchFirstDelay = (IntItem)nestedItem.addSubItem(new IntItem("quality_delay_launch_firstDelayTime", 0, true, 38));
        this.qualityDelayLaunchFirstDelay.setValueSyncMode(1);
        this.qualityNpthInitOpt = (IntItem)nestedItem.addSubItem(new IntItem("quality_npth_init_opt", 0, true, 38));
        this.qualityNpthInitOpt.setValueSyncMode(1);
        this.qualityUpdateSplashLogo = (IntItem)nestedItem.addSubItem(new IntItem("quality_update_splash_logo_opt", 1, true, 38));
        this.qualityUpdateSplashLogo.setValueSyncMode(1);
        this.qualityCrashNotDumpHprof = (IntItem)nestedItem.addSubItem(new IntItem("quality_crash_not_dump_hprof_opt", 0, true, 38));
        this.qualityNewUserPluginExp = (IntItem)nestedItem.addSubItem(new IntItem("quality_new_user_plugin_exp", 0, true, 38));
        this.updateMd5Check = (IntItem)nestedItem.addSubItem(new IntItem("update_md5_check", 1, true, 20));
        this.enableUrlReplaceHost = (IntItem)nestedItem.addSubItem(new IntItem("enable_url_replace_host", 1, true, 36));
        this.enableUrlReplaceHost.setValueSyncMode(0);
        this.applogAbortPackMiscOnException = (IntItem)nestedItem.addSubItem(new IntItem("applog_enable_abort_pack_misc_if_exception", 0, true, 37));
        this.applogExtendCursorOnOverflow = (IntItem)nestedItem.addSubItem(new IntItem("applog_enable_extend_cursor_if_overflow", 0, true, 37));
        // forbidLooperMonitor is registered without a setValueSyncMode call, while the four
        // forbid_*_v2 items after it each set mode 1.
        this.forbidLooperMonitor = (IntItem)nestedItem.addSubItem(new IntItem("forbid_looper_monitor_v2", 0, true, 35));
        this.forbidPerfManagerMonitor = (IntItem)nestedItem.addSubItem(new IntItem("forbid_perf_manager_monitor_v2", 0, true, 35));
        this.forbidPerfManagerMonitor.setValueSyncMode(1);
        this.forbidDiskCollect = (IntItem)nestedItem.addSubItem(new IntItem("forbid_disk_collect_v2", 0, true, 35));
        this.forbidDiskCollect.setValueSyncMode(1);
        this.forbidCpuCollect = (IntItem)nestedItem.addSubItem(new IntItem("forbid_cpu_collect_v2", 0, true, 35));
        this.forbidCpuCollect.setValueSyncMode(1);
        this.forbidFpsCollect = (IntItem)nestedItem.addSubItem(new IntItem("forbid_fps_collect_v2", 0, true, 35));
        this.forbidFpsCollect.setValueSyncMode(1);
        // A separate local is used for intercept_host_config so that nestedItem still refers to
        // tv_tech_config, which the godzilla and sysoptimizer items further down depend on.
        NestedItem hostConfig = this.addItem(new NestedItem("intercept_host_config"));
        this.interceptCdnHost = (IntItem)hostConfig.addSubItem(new IntItem("intercept_cdn_host", 1, true, 20));
        this.forceHttp = (IntItem)hostConfig.addSubItem(new IntItem("force_http", 0, true, 20));
        this.forceHttps = (IntItem)hostConfig.addSubItem(new IntItem("force_https", 0, true, 38));
        // A raw HashSet is passed as the default, and each StringSetItem gets its own new
        // instance.
        this.appHostMapping = (StringSetItem)hostConfig.addSubItem(new StringSetItem("app_host_mapping", new HashSet(), true, 20));
        this.httpDowngradeTimeGap = (IntItem)hostConfig.addSubItem(new IntItem("check_http_down_grade_time_gap", 3, true, 26));
        // These items are top-level even though they sit between nested blocks. Top-level
        // placement comes only from calling this.addItem, not from the position in the method.
        this.webViewUserAgent = this.addItem(new StringItem("web_view_user_agent", "", false, 22));
        this.lastRemoveDumpTime = this.addItem(new LongItem("last_remove_dump_time", 0L, false, 22));
        this.godzillaEnabled = this.addItem(new IntItem("godzilla_enabled", 0, true, 23));
        // these two still belong to tv_tech_config
        this.godzillaPthreadCreateHook = (IntItem)nestedItem.addSubItem(new IntItem("godzilla_pthread_create_hook_enabled", 0, true, 43).setValueSyncMode(1));
        // Both chained items are added with 43 as their last argument while nestedItem still
        // refers to tv_tech_config.
        this.sysoptimizerNativeThreadShrink = (IntItem)nestedItem.addSubItem(new IntItem("sysoptimizer_native_thread_shrink_enabled", 0, true, 43).setValueSyncMode(1));
        this.ttnetTncEnabled = this.addItem(new IntItem("ttnet_tnc_enable", 0, true, 23));
        this.settingsFallbackHttp = this.addItem(new IntItem("settings_fallback_http", 0, false, 20));
        // Defaults to -1L, unlike the 0L default used by the other top-level time values such as
        // clearCacheTime.
        this.requestServerTime = this.addItem(new LongItem("request_server_time", -1L, false, 26));
        // The video containers are registered at this point, between requestServerTime and
        // device_register, which keeps the existing order of mItems.
        this.addVideoPlayerItems();
        // Reassigning nestedItem ends the tv_tech_config block. Any sub-item moved below this line
        // would join device_register or a later container instead.
        nestedItem = this.addItem(new NestedItem("device_register"));
        this.didFix = (IntItem)nestedItem.addSubItem(new IntItem("did_fix", 1, true, 37));
        this.errorMacBlackSet = (StringSetItem)nestedItem.addSubItem(new StringSetItem("error_mac_black_set", new HashSet(), true, 37));
        this.blackTraitSet = (StringSetItem)nestedItem.addSubItem(new StringSetItem("black_trait_set", new HashSet(), true, 37));
        this.forceRefreshDid = (IntItem)nestedItem.addSubItem(new IntItem("force_refresh_did", 0, true, 20));
        // Two of the four cast items chain setValueSyncMode(1); launchLelinkServiceAfterXsg and
        // lelinkServiceForeground keep whatever mode the item starts with.
        nestedItem = this.addItem(new NestedItem("cast_host_config"));
        this.launchLelinkServiceAfterXsg = (IntItem)nestedItem.addSubItem(new IntItem("launch_lelink_service_after_xsg_launch_finished", 1, true, 39));
        this.castFrequentlyLogUpload = (IntItem)nestedItem.addSubItem(new IntItem("cast_frequently_log_upload", 1, true, 39).setValueSyncMode(1));
        this.lelinkInitApplog = (IntItem)nestedItem.addSubItem(new IntItem("lelink_init_applog_enable", 0, true, 39).setValueSyncMode(1));
        this.lelinkServiceForeground = (IntItem)nestedItem.addSubItem(new IntItem("lelink_service_foreground_enable", 0, true, 39));
        // Registered at top level between cast_host_config and app_log_config; it is not a
        // sub-item of either.
        this.debugScreenSensor = this.addItem(new IntItem("debug_screen_sensor", 0, true, 38));
        nestedItem = this.addItem(new NestedItem("app_log_config"));
        this.fixImpressionDuplicate = (IntItem)nestedItem.addSubItem(new IntItem("fix_impression_duplicate", 1, true, 23));
        this.liveBlockApiMonitor = (IntItem)nestedItem.addSubItem(new IntItem("live_block_api_monitor", 1, true, 41));
        this.useBdTracker = (IntItem)nestedItem.addSubItem(new IntItem("enable_use_bd_tracker", 0, true, 37).setValueSyncMode(1));
        this.applogShareStorage = (IntItem)nestedItem.addSubItem(new IntItem("enable_applog_share_storage", 1, true, 37).setValueSyncMode(1));
        // Closes the span opened at the start of this method, so the trace measures the time spent
        // building all items.
        LaunchTraceUtils.endSpan("START_UP", "period_plugin_settings");
    }

    /**
     * Builds three containers: video_player_config for stream and CDN options, and one adapter
     * group each for landscape and portrait playback. The method assigns fields, so it must run as
     * part of addItems and not before the base class is ready to accept addItem.
     */
    private void addVideoPlayerItems() {
        // The local nestedItem here is separate from the one in addItems, so calling this method
        // does not change which container addItems attaches to.
        NestedItem nestedItem = this.addItem(new NestedItem("video_player_config"));
        // Defaults to null, as preloadUrlParams does, so readers have to handle a missing value.
        this.videoPlayerExtraAppend = (StringItem)nestedItem.addSubItem(new StringItem("video_player_config_extra_append", null, true, 23));
        this.videoPlayerParamsMode = (IntItem)nestedItem.addSubItem(new IntItem("video_player_params_mode", 0, true, 28));
        this.shortVideoConfigDash = (IntItem)nestedItem.addSubItem(new IntItem("short_video_can_config_dash", 0, true, 22));
        this.longVideoConfigDash = (IntItem)nestedItem.addSubItem(new IntItem("long_video_can_config_dash", 1, true, 22));
        this.shortVideoHls = (IntItem)nestedItem.addSubItem(new IntItem("short_video_hls_enable", 0, true, 24));
        this.longVideoHls = (IntItem)nestedItem.addSubItem(new IntItem("long_video_hls_enable", 1, true, 24));
        this.longVideoCdnType = (IntItem)nestedItem.addSubItem(new IntItem("video_dataloader_long_cdn_type", 0, true, 23));
        this.shortVideoCdnType = (IntItem)nestedItem.addSubItem(new IntItem("video_dataloader_small_cdn_type", 0, true, 23));
        this.midVideoCdnType = (IntItem)nestedItem.addSubItem(new IntItem("video_dataloader_cdn_type", 1, true, 23));
        nestedItem = this.addItem(new NestedItem("landvideo_player_adapt_config"));
        // Defaults come from VideoCapability when the item is created rather than from constants,
        // so the fallback values depend on whatever those methods return on the running device.
        this.landVideoOsPlayer = (IntItem)nestedItem.addSubItem(new IntItem("enable_os_player", VideoCapability.landOsPlayerDefault(), true, 24));
        this.landVideoSoftDecode = (IntItem)nestedItem.addSubItem(new IntItem("enable_softdecode", VideoCapability.landSoftDecodeDefault(), true, 24));
        // landVideoH265 is created with 28 as its last argument, while the other three landscape
        // items use 24.
        this.landVideoH265 = (IntItem)nestedItem.addSubItem(new IntItem("enable_h265", VideoCapability.landH265Default(), true, 28));
        this.landVideo4k = (IntItem)nestedItem.addSubItem(new IntItem("enable_4k_30fps", VideoCapability.land4kDefault(), true, 24));
        // The portrait group reuses the sub-keys enable_os_player, enable_softdecode and
        // enable_h265; only the parent container name tells them apart from the landscape items.
        nestedItem = this.addItem(new NestedItem("portvideo_player_adapt_config"));
        this.portVideoOsPlayer = (IntItem)nestedItem.addSubItem(new IntItem("enable_os_player", VideoCapability.portOsPlayerDefault(), true, 24));
        this.portVideoSoftDecode = (IntItem)nestedItem.addSubItem(new IntItem("enable_softdecode", VideoCapability.portSoftDecodeDefault(), true, 24));
        // The portrait group has no 4k item, so it holds three sub-items to the landscape group's
        // four.
        this.portVideoH265 = (IntItem)nestedItem.addSubItem(new IntItem("enable_h265", VideoCapability.portH265Default(), true, 24));
    }
}
