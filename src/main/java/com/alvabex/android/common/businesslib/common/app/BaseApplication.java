/*
 * Base Application that also acts as the app-wide AppContext and module container. The constructor
 * registers the instance as the global singleton and starts launch tracing. The lifecycle
 * overrides open trace spans and call protected hooks that subclasses extend. The other methods
 * report version, channel and device data from fields that subclasses fill. The device id is read
 * lazily through a privacy check and a time-based cache, and the class-verify step runs from the
 * onCreate hook before the framework's own onCreate.
 */
package com.alvabex.android.common.businesslib.common.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.mira.oat.Dex2OatHelper;
import com.bytedance.mira.plugin.Plugin;
import com.bytedance.mira.plugin.PluginManager;
import com.bytedance.module.container.c;
import com.bytedance.module.container.creator.Creator;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.util.ConfigStore;
import com.alvabex.android.common.businesslib.common.util.PreferenceHelper;
import com.alvabex.android.common.businesslib.common.monitor.LaunchTraceUtils;
import com.alvabex.android.tv.application.TvApplicationDelegate;
import com.alvabex.android.tv.hook.PrivacyApiHookHelper;
import com.alvabex.android.tv.hook.TelephonyInfoCache;
import com.ss.android.common.AppContext;
import com.ss.android.common.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends Application implements c, AppContext {
    public static final String SDK_APP_ID = "451453";
    /**
     * Set in the constructor, so getInst returns null until an instance has been constructed.
     */
    protected static BaseApplication sApp;
    /**
     * Static device id cache shared by getDeviceId_2 and initIMEI; an empty string means a read
     * already happened and gave nothing.
     */
    protected static String mIMEIId;
    protected boolean isUrgentProcess;
    protected final String mAppName;
    protected final String mSdkAppId;
    protected final String mFeedbackKey;
    protected final int mAid;
    protected String mVersionName;
    /**
     * Stays the channel until setChannel receives a non-empty value.
     */
    protected String mChannel = "local";
    /**
     * -1 is returned until a subclass assigns a real version code.
     */
    protected int mVersionCode = -1;
    protected int mUpdateVersionCode = -1;
    protected int mManifestVersionCode = -1;
    protected String mManifestVersion = "";
    protected String mProcessName;
    protected boolean mIsMainProcess;
    protected boolean isUrgentMode;
    private String mReleaseBuild = "";
    private static final String PLUGIN_PACKAGE_NAME = "com.xsg.tv.plugin";

    public static BaseApplication getInst() {
        return sApp;
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }

    protected BaseApplication(String appName, String sdkAppId, String feedbackKey, int aid) {
        sApp = this;
        LaunchTraceUtils.startTrace();
        this.mAppName = appName;
        this.mSdkAppId = sdkAppId;
        this.mFeedbackKey = feedbackKey;
        this.mAid = aid;
    }

    // Reads the device id only when privacy is confirmed, cached for an IPC interval
    private static String getDeviceIdWithPrivacyCheck(TelephonyManager telephonyManager) {
        // Without confirmed privacy the exception is reported and null is returned, and the cache
        // is left untouched.
        if (!PrivacyApiHookHelper.isPrivacyOk()) {
            PrivacyApiHookHelper.uploadException();
            return null;
        }
        // The cache refreshes only when more than IPC_INTERVAL ms have passed since the last read.
        // With an interval of 1000 and a read at 5000, a call at 5600 returns the cached value and
        // a call at 6100 queries the TelephonyManager again.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - TelephonyInfoCache.imeiTime > PrivacyApiHookHelper.IPC_INTERVAL()) {
            TelephonyInfoCache.imei = telephonyManager.getDeviceId();
            TelephonyInfoCache.imeiTime = currentTimeMillis;
        }
        return TelephonyInfoCache.imei;
    }

    protected void AbsApplication_attachBaseContext() {
    }

    @Override
    public void attachBaseContext(Context context) {
        LaunchTraceUtils.startSpan("START_UP", "App.attach");
        // The span opens before the framework attaches the context, and the subclass hook runs
        // only once the base context is available.
        super.attachBaseContext(context);
        AbsApplication_attachBaseContext();
    }

    public Class<?> getLaunchClass() {
        return null;
    }

    @Override
    public void onCreate() {
        LaunchTraceUtils.startSpan("START_UP", "App.onCreate");
        // The hook runs before super.onCreate, so a subclass overriding AbsApplication_onCreate
        // must call through to keep tryDisableClassVerify running.
        AbsApplication_onCreate();
        super.onCreate();
    }

    protected void AbsApplication_onCreate() {
        tryDisableClassVerify();
    }

    // 在 :ad 进程且系统低于 Android 4.4 时，数据库名加 "ad_" 前缀
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        if (Logger.debug()) {
            Logger.d("AdService", "openOrCreateDatabase name = " + name);
        }
        // Example: process com.app:ad on API 18 opening cache.db gets ad_cache.db. An empty
        // process name or database name leaves the name unchanged.
        String curProcessName = ToolUtils.getCurProcessName(this);
        if (!StringUtils.isEmpty(curProcessName) && !StringUtils.isEmpty(name) && curProcessName.endsWith(":ad") && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            name = "ad_" + name;
            if (Logger.debug()) {
                Logger.d("AdService", "openOrCreateDatabase new name = " + name);
            }
        }
        return super.openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public List<Creator<?>> getModuleProviders() {
        // A new empty list is returned on each call, while getModuleServices returns null, so
        // callers must handle both.
        return new ArrayList<Creator<?>>();
    }

    @Override
    public List<Creator<?>> getModuleServices() {
        return null;
    }

    @Override
    public String getStringAppName() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    public String getAppName() {
        return this.mAppName;
    }

    @Override
    public String getVersion() {
        return this.mVersionName;
    }

    @Override
    public String getFeedbackAppKey() {
        return this.mFeedbackKey;
    }

    @Override
    public String getChannel() {
        return this.mChannel;
    }

    @Override
    public String getTweakedChannel() {
        // Returns the same value as getChannel; no tweaking is applied here.
        return this.mChannel;
    }

    @Override
    public int getVersionCode() {
        return this.mVersionCode;
    }

    @Override
    public String getAbClient() {
        return "";
    }

    @Override
    public long getAbFlag() {
        return 0L;
    }

    @Override
    public String getAbGroup() {
        return "";
    }

    @Override
    public String getAbFeature() {
        return "";
    }

    public Class getMainClass() {
        return null;
    }

    public Class getAdsAppActivity() {
        return null;
    }

    /**
     * Get device id.
     *
     * @return the device id, or an empty string when it is unavailable
     */
    @Override
    @Deprecated
    public String getDeviceId_2() {
        // The first call tries initIMEI and stores a null result as an empty string, so later
        // calls return it without reading the device id again.
        if (mIMEIId == null) {
            initIMEI();
            if (mIMEIId == null) {
                mIMEIId = "";
            }
        }
        return mIMEIId;
    }

    @Override
    public int getUpdateVersionCode() {
        // An installed and active plugin's version code overrides the stored one;
        // getOriginUpdateVersionCode returns the stored value whatever the plugin state.
        Plugin plugin = PluginManager.getInstance().getPlugin(PLUGIN_PACKAGE_NAME);
        if (plugin != null && plugin.isActive()) {
            return plugin.mVersionCode;
        } else {
            return this.mUpdateVersionCode;
        }

    }

    public int getOriginUpdateVersionCode() {
        return this.mUpdateVersionCode;
    }

    @Override
    public int getManifestVersionCode() {
        return this.mManifestVersionCode;
    }

    @Override
    public String getManifestVersion() {
        return this.mManifestVersion;
    }

    @Override
    public int getAid() {
        return this.mAid;
    }

    @Override
    public String getAbVersion() {
        return AppSettings.getInstance().abVersion.get();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void startActivity(Intent intent) {
        // An Application context is not an Activity, so NEW_TASK is added when missing; intents
        // that already carry it pass through unchanged.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        super.startActivity(intent);
    }

    public Intent getEntranceIntent(Context context) {
        return null;
    }

    public String getReleaseBuild() {
        // Only a non-empty preference value stays cached, so an empty stored value means a
        // preference read on every call.
        if (TextUtils.isEmpty(mReleaseBuild)) {
            mReleaseBuild = PreferenceHelper.getInstance(this).getString("release_build", "");
        }
        return mReleaseBuild;
    }

    public void setChannel(String channel) {
        // Null or empty input keeps the current channel, including the default.
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        this.mChannel = channel;
        // 已保存的测试渠道号优先
        String testChannel = ConfigStore.getInstance().getString("enter_iptv_test_channel", "");
        if (!TextUtils.isEmpty(testChannel)) {
            this.mChannel = testChannel;
        }
    }

    public boolean isMainProcess() {
        return this.mIsMainProcess;
    }

    /**
     * 是否为紧急模式
     * @return true 为紧急模式
     */
    public boolean isUrgent() {
        // True when either the mode flag or the process flag is set.
        return isUrgentMode || isUrgentProcess;
    }


    public void initIMEI() {
        // Any Throwable, such as a missing permission, is swallowed and leaves mIMEIId as it was.
        // A null TelephonyManager also skips the read.
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                mIMEIId = getDeviceIdWithPrivacyCheck(tm);
            }
        } catch (Throwable e) {
            //no op
        }
    }

    private void tryDisableClassVerify() {
        // Runs only in the main process and only when jatoNonVerify is off, and mIsMainProcess
        // must already be true when onCreate calls this.
        if (!mIsMainProcess) {
            return;
        }
        if (AppSettings.getInstance().jatoNonVerify.enable()) {
            return;
        }
        // Before Lollipop the step depends only on disableClassVerify. From Lollipop on it also
        // needs Dex2OatHelper to accept the current SDK's OAT version and disableArtClassVerify to
        // be on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // disable class verify
            if (AppSettings.getInstance().disableClassVerify.enable()) {
                com.bytedance.c.a.a.a();
            }
        } else if (Dex2OatHelper.isOatRightVersion(Build.VERSION.SDK_INT)
                && AppSettings.getInstance().disableArtClassVerify.enable()) {
            com.bytedance.c.a.a.a(this);
            com.bytedance.c.a.a.a(false);
        }
    }
}
