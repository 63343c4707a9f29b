/*
 * Static facade that hands host application data and services to callers, such as app identity and
 * version numbers, A/B test fields, channel display flags, plugin install and download calls, user
 * agents, device ids, device-id listeners and log routing. Nearly every method is a one-line
 * pass-through that reads BaseApplication's instance, ChannelConfig's static fields or another
 * singleton at call time, so results follow their current state. A few return fixed constants
 * instead. The class keeps three mutable static fields of its own, each with a getter and setter
 * pair, shared by the whole process. Each public method is marked with @NewProxy and a version
 * number.
 */
package com.alvabex.hostcommon.proxy.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.bytedance.common.utility.Logger;
import com.bytedance.mira.Mira;
import com.bytedance.mira.multidex.PluginMultiDex;
import com.bytedance.morpheus.c;
import com.bytedance.morpheus.mira.MiraMorpheusHelper;
import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.common.businesslib.common.PatchInfoHolder;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.BaseAppInfo;
import com.alvabex.android.common.businesslib.common.app.common.DensityCompat;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.app.useragent.UserAgentInfo;
import com.alvabex.android.common.businesslib.common.util.ProcessUtils;
import com.alvabex.android.common.businesslib.common.util.WebViewHelper;
import com.alvabex.android.common.businesslib.plugin.XGPluginHelper;
import com.alvabex.android.common.commonbase.thread.MainThreadHandler;
import com.alvabex.android.common.privacy.PrivacyHelper;
import com.alvabex.android.tv.log.ILoggerWriterWrapper;
import com.alvabex.android.tv.log.XlogLoggerWriter;
import com.ss.android.deviceregister.DeviceRegisterManager;

import java.util.List;

import kotlin.jvm.functions.Function0;

import org.json.JSONArray;

public class HostApplicationUtils {
    /**
     * Starts as true and stays so until setHebeiApkUpdate writes it; the value is process-wide, so
     * one caller's change is seen by every later isHebeiAPKUpdate call.
     */
    private static boolean HEBEI_APK_UPDATE = true;
    /**
     * The standard MIME type string for Android package archive files, kept as a public constant
     * for callers.
     */
    public static final String MIME_APK = "application/vnd.android.package-archive";

    @NewProxy(version = 313)
    public static Application getApplication() {
        // BaseApplication.getInst() is itself the Application returned here; getContext below asks
        // that same instance for its context rather than returning it directly.
        return BaseApplication.getInst();
    }

    @NewProxy(version = 313)
    public static Context getContext() {
        return BaseApplication.getInst().getContext();
    }

    @NewProxy(version = 313)
    public static String getStringAppName() {
        return BaseApplication.getInst().getStringAppName();
    }

    @NewProxy(version = 313)
    public static int getAid() {
        // A fixed literal, not read from BaseApplication or ChannelConfig, so it stays the same
        // whatever channel or build settings are in effect.
        return 451453;
    }

    @NewProxy(version = 313)
    public static String getAppName() {
        // A fixed literal, separate from getStringAppName, which asks BaseApplication at call
        // time; the two need not match.
        return "douyintv";
    }

    @NewProxy(version = 313)
    public static String getVersion() {
        return BaseApplication.getInst().getVersion();
    }

    @NewProxy(version = 313)
    public static String getFeedbackAppKey() {
        return BaseApplication.getInst().getFeedbackAppKey();
    }

    /**
     * The channel getters from here to killBackground read ChannelConfig static fields directly on
     * each call, so a later change to a field shows up on the next call; note that getIptvLocDesc
     * reads the field named addDesc.
     */
    @NewProxy(version = 313)
    public static String getIptvTimeDesc() {
        return ChannelConfig.timeDesc;
    }

    @NewProxy(version = 313)
    public static String getIptvPhoneDesc() {
        return ChannelConfig.phoneDesc;
    }

    @NewProxy(version = 313)
    public static String getIptvLocDesc() {
        return ChannelConfig.addDesc;
    }

    @NewProxy(version = 313)
    public static boolean useIptvLayout() {
        return ChannelConfig.iptvLayout;
    }

    @NewProxy(version = 313)
    public static boolean hideMenu() {
        return ChannelConfig.hideMenu;
    }

    @NewProxy(version = 313)
    public static boolean hideQrCode() {
        // Reads the same ChannelConfig.hideQrCode field that HostBuildUtils.isEnableQrLogin
        // negates, so the two methods always return opposite values.
        return ChannelConfig.hideQrCode;
    }

    @NewProxy(version = 313)
    public static boolean hideExitLayer() {
        return ChannelConfig.hideExit;
    }

    @NewProxy(version = 313)
    public static boolean killBackground() {
        return ChannelConfig.killBackground;
    }

    @NewProxy(version = 313)
    public static String getChannel() {
        return BaseApplication.getInst().getChannel();
    }

    @NewProxy(version = 313)
    public static String getTweakedChannel() {
        return BaseApplication.getInst().getTweakedChannel();
    }

    @NewProxy(version = 313)
    public static int getVersionCode() {
        return BaseApplication.getInst().getVersionCode();
    }

    @NewProxy(version = 313)
    public static String getDeviceId() {
        // Comes from DeviceRegisterManager, while getImei below reads BaseApplication's
        // getDeviceId_2; the two ids are fetched from different sources.
        return DeviceRegisterManager.getDeviceId();
    }

    @NewProxy(version = 313)
    public static int getUpdateVersionCode() {
        return BaseApplication.getInst().getUpdateVersionCode();
    }

    @NewProxy(version = 313)
    public static int getManifestVersionCode() {
        return BaseApplication.getInst().getManifestVersionCode();
    }

    @NewProxy(version = 313)
    public static String getManifestVersion() {
        return BaseApplication.getInst().getManifestVersion();
    }

    @NewProxy(version = 313)
    public static String getAbClient() {
        return BaseApplication.getInst().getAbClient();
    }

    @NewProxy(version = 313)
    public static long getAbFlag() {
        return BaseApplication.getInst().getAbFlag();
    }

    @NewProxy(version = 313)
    public static String getAbVersion() {
        return BaseApplication.getInst().getAbVersion();
    }

    @NewProxy(version = 313)
    public static String getAbGroup() {
        return BaseApplication.getInst().getAbGroup();
    }

    @NewProxy(version = 313)
    public static String getAbFeature() {
        return BaseApplication.getInst().getAbFeature();
    }

    @NewProxy(version = 313)
    public static String getReleaseBuild() {
        return BaseApplication.getInst().getReleaseBuild();
    }

    @NewProxy(version = 313)
    public static Handler getGlobalHandler() {
        return MainThreadHandler.getHandler();
    }

    @NewProxy(version = 313)
    public static String getPluginInfo() {
        return XGPluginHelper.getPluginInfo();
    }

    /**
     * If plugin installed, return true.
     */
    @NewProxy(version = 313)
    public static boolean isPluginInstalled(String pluginName) {
        return Mira.isPluginInstalled(pluginName);
    }

    @NewProxy(version = 313)
    public static int getIntalledPluginVersion(String name) {
        return Mira.getInstalledPluginVersion(name);
    }

    @NewProxy(version = 313)
    public static List<String> getInstalledPackageNames() {
        return Mira.getInstalledPackageNames();
    }

    @NewProxy(version = 313)
    public static void autoDownloadPlugins() {
        // Takes no plugin name and passes no arguments on, unlike forceDownload and
        // downloadImmediately, which each forward one name.
        MiraMorpheusHelper.a();
    }

    @NewProxy(version = 346)
    public static void forceDownload(String name) {
        XGPluginHelper.forceDownload(name);
    }

    /**
     * Starts the plugin download right away; a settings switch picks the download path.
     */
    @NewProxy(version = 386)
    public static void downloadImmediately(String name) {
        // The settings switch is read on every call rather than cached here, so each download
        // picks its path from the setting's current value.
        if (AppSettings.getInstance().qualityLaunchSaveuRequestOpt.enable()) {
            MiraMorpheusHelper.c(name);
        } else {
            MiraMorpheusHelper.b(name);
        }
    }

    @NewProxy(version = 386)
    public static int getPluginState(String name) {
        // Starts at -1 and stays so when the lookup c.b(name) returns null; otherwise it becomes
        // the int from b() on the found object. For example, if c.b("x") returns null, the method
        // returns -1 without calling b().
        int state = -1;
        com.bytedance.morpheus.a.a plugin = c.b(name);
        if(plugin != null) {
            state = plugin.b();
        }
        return state;
    }

    @NewProxy(version = 313)
    public static JSONArray getPatchInfos() {
        return PatchInfoHolder.getPatchInfos();
    }

    @NewProxy(version = 313)
    public static float getCompatDensity() {
        return DensityCompat.getCompatDensity();
    }

    @NewProxy(version = 313)
    public static String getImei() {
        return BaseApplication.getInst().getDeviceId_2();
    }

    @NewProxy(version = 313)
    public static String getApiUserAgent() {
        // The API user agent comes from the UserAgentInfo singleton and the WebView one from
        // WebViewHelper; they are separate values and need not match.
        return UserAgentInfo.getInstance().getUserAgent();
    }

    @NewProxy(version = 313)
    public static String getWebViewUserAgent() {
        return WebViewHelper.getUserAgent();
    }

    @NewProxy(version = 358)
    public static boolean isSupportFrontier() {
        // Returns a constant true, as do isSupportLongConnection and isSupportMigrateXLog; no
        // check of the device or settings is made.
        return true;
    }

    @NewProxy(version = 356)
    public static boolean isSupportLongConnection() {
        return true;
    }

    @NewProxy(version = 313)
    public static Class getAdsAppActivity() {
        return BaseApplication.getInst().getAdsAppActivity();
    }

    /**
     * Null until setHeBeiHostUrl is called; getHeBeiHostUrl returns null before then and otherwise
     * the last value written by any caller in the process.
     */
    private static String HEBEI_HOST_URL;

    @NewProxy(version = 313)
    public static String getHeBeiHostUrl() {
        return HEBEI_HOST_URL;
    }

    @NewProxy(version = 313)
    public static void setHeBeiHostUrl(String url) {
        HEBEI_HOST_URL = url;
    }

    /**
     * Same pattern as HEBEI_HOST_URL: null until setHeBeiSession runs, then the last session
     * string written.
     */
    private static String HEBEI_SESSION;

    @NewProxy(version = 313)
    public static String getHeBeiSession() {
        return HEBEI_SESSION;
    }

    @NewProxy(version = 313)
    public static void setHeBeiSession(String session) {
        HEBEI_SESSION = session;
    }

    @NewProxy(version = 313)
    public static void pluginMultiDexInstall(Context base) {
        // Hands the given base context straight to PluginMultiDex.install; the context is not
        // checked or replaced here.
        PluginMultiDex.install(base);
    }

    @NewProxy(version = 313)
    public static boolean isHebeiAPKUpdate() {
        return HEBEI_APK_UPDATE;
    }

    @NewProxy(version = 338)
    public static void setHebeiApkUpdate(boolean enable) {
        HEBEI_APK_UPDATE = enable;
    }

    @NewProxy(version = 360)
    public static void notifyPrivacyIsOK(boolean isAgreement) {
        PrivacyHelper.onPrivacyAccepted();
    }

    @NewProxy(version = 360)
    public static void clearPrivacyIsOK() {
    }

    @NewProxy(version = 360)
    public static void addDidListener(Function0<Boolean> callback) {
        // The callback is wrapped in a new DidListener here; remove and contains find the wrapper
        // by its callback.
        BaseAppInfo.getInstance().addListener(new BaseAppInfo.DidListener(callback));
    }

    @NewProxy(version = 360)
    public static void removeDidListener(Function0<Boolean> callback) {
        BaseAppInfo.getInstance().removeListener(callback);
    }

    @NewProxy(version = 360)
    public static boolean containsDidListener(Function0<Boolean> callback) {
        return BaseAppInfo.getInstance().containsListener(callback);
    }

    @NewProxy(version = 360)
    public static String readClientUDID(Context context) {
        // The reader class is referenced by its fully qualified name because it is not imported;
        // the context is passed through and the read string returned unchanged.
        return com.alvabex.android.common.businesslib.common.monitor.ClientUdidHelper.read(context);
    }

    @NewProxy(version = 360)
    public static String updateUrl(Context context, String url) {
        return com.ss.android.usergrowth.b.a(context, url);
    }

    @NewProxy(version = 394)
    public static boolean isSupportMigrateXLog() {
        return true;
    }

    @NewProxy(version = 394)
    public static void migrateLoggerToXLog(ILoggerWriterWrapper callback) {
        // Each call wraps the given callback in a new XlogLoggerWriter before registering it, so
        // Logger holds the wrapper, not the callback itself.
        Logger.registerLogHandler(new XlogLoggerWriter(callback));
    }

    @NewProxy(version = 412)
    public static Float getDeviceScore() {
        return ProcessUtils.getDeviceScore();
    }
}
