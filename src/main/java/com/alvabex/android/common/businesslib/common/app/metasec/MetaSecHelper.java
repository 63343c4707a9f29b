/*
 * Starts the MetaSec SDK and forwards device IDs, the session, teenager mode and named events to
 * its manager. init picks a license key and registers a device-registration listener. It then
 * submits a background task that waits for device setup, builds the config with device, install
 * and session IDs plus advanced options, starts the SDK and reports a cold start. Each forwarding
 * method looks the manager up lazily by app ID and returns silently while the SDK has none. The
 * initialized flag and the cached device ID are shared between init, the worker task and the
 * listener.
 */
package com.alvabex.android.common.businesslib.common.app.metasec;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.mobsec.metasec.ml.MSConfig;
import com.bytedance.mobsec.metasec.ml.MSManager;
import com.bytedance.mobsec.metasec.ml.MSManagerUtils;
import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.monitor.ErrorReporter;
import com.alvabex.android.common.businesslib.legacy.event.EventParams;
import com.alvabex.android.tv.hook.PrivacyApiHookHelper;
import com.alvabex.jupiter.FeatureSwitch;
import com.pluto.Pluto;
import com.ss.android.common.applog.AppLog;
import com.ss.android.deviceregister.DeviceRegisterManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Sets up the MetaSec SDK and forwards device, session and mode changes to it.
 */
public class MetaSecHelper {

    /**
     * Evaluated when the class loads, so BaseApplication must already have its instance the first
     * time this class is touched.
     */
    static final String appId = String.valueOf(BaseApplication.getInst().getAid());
    private static MSManager msManager;
    private static DeviceRegisterManager.OnDeviceConfigUpdateListener deviceConfigListener;

    /**
     * Counter appended to mode-change reports so each one gets its own name: mode_change_1,
     * mode_change_2, and so on.
     */
    private static final AtomicInteger reportCounter = new AtomicInteger(0);
    /**
     * Read by the listener, which sends a cold_start report when it receives a device ID while
     * this is still null.
     */
    static String deviceId;
    static String installId;
    /**
     * Set only inside the worker task after the device wait, so an init call made before then
     * submits another task, which checks the flag again before doing anything.
     */
    static boolean initialized = false;
    /**
     * Replaced by init before the SDK config is built, whichever license branch is taken.
     */
    static String licenseKey = "luvKUb2hYH5vdetk3yjVt0r5YMJYZPEv3K9ssiaO3asVH/3z/RJQTg+Ssf8kHXLcF8ERMVP8aTJ8FLMaSgZwBnOl/9z7wmUGLleLHBtC5jsWuMJkiPf2wx/C32b03ovMN6mvsWxEQgQHWeiJyDTj9ho9pa7ew7Yzok6zrTZ3Dq0/Ck0fD5ov3m5JhhU3oKGIlMzElCDiRij3oUyFiDtbqJdVILib3NMQIfgBi9Doc+btdqGlbdnESQ6/8DrNVrGbfEHkWLX1kKIp7DXC3N+w87LkSAP6TEdVNCHNnaQ4TAGKnleSeuUPAcSrKeTbmtzHOsF5WAGPKiwuNNYjywmqtPXMz2R2bcVBOUiBcIBrmjwgbRBQHgvCgdTsHTx3j4ljjeXhqM4xT8NM/yeuy0jdqcmqNhQP0MuDAMpEXfdGnJhXvDY5qyKPOG/kzisSyYAynrQe9T5UuO/LXNcYev4nYoX/sF2AhiFE+Trgnr58CwTlkKV0IessfoEnBEZaxdZKiU2ijhuFA5qjx0fvWEHvANc59r+CW6Yv4mUQ2GribCH2QsCzvWx3nAROtbuJl1CnNDIWTDBQrnWDoJH2VIJ21SmrZOdqKVOHTLu6YKhcyH1gTFkxqRn6JKi/ZVaBlvUDFs6WXYbJqJ2O76es3xK6rn5obUdBfavb13JPzfOY0mBW2ic2LNIYvVFp+3ncsabA+OCfbjakoS8L5PfXKF/GtXrrIPdFsWjj24IsIldgrBe85HcjAcrS8W6RdtYHiZEYpPMMGBgSx6LEMt0pNvdOQ8jCSbvzOoE9pbDZBLYNGQ2pz4HOuJvT+Vr+cTsFJgRe8yi6jmOMtTcpsNJfOALTEK4OzzK874PmYKCwpmn+mDPuxKXALXsFhGsK682zRXUHeNsN8+5RuDg9TdSHtYLLwEBkF3Xn5QIs4SKgSW9xf5CJy0VnRYUGmWHyjQdAVcE0VFr05feyL4smMt4Ceinshqnu52BFWi9sae/r+pJoAIDRodbwUVYEyp+I78v8fB1xeA9FQU==";

    public static void init() {
        if (initialized) {
            return;
        }
        // An empty channel license selects the built-in key; otherwise the channel's own license
        // is used.
        if (TextUtils.isEmpty(ChannelConfig.msSdkLicense)) {
            licenseKey = "oFhsmtvs1yMukCXrU7DOTaAP6na5JKflQwqSJZhKLRJIw61RDvsAsX349LJGvgVhg274AIXabKleeUQA+9SFdfF6mYQoGHuU0l8nqPX5kr95mWv53hKZypMxlfFSiubDTZeFyLvxlrcJhslF7XKSE4865SdXJTRMBdsF14MYOOmibW3Ew+VgrxB4HKdowjRrHnGNGhpfDTIqwQQ8ZIlawqKHTz4RskTDrwa6S5w2o38S0Ud4z/aBs5bvam8Q6jZN2gAojmF/S/f48oLuIy6fanKbbRDLJNex3gO4Q++f0PAq/1AEvxivzwWhklVzTRkb+Ks+gh==";
        } else if (!TextUtils.isEmpty(ChannelConfig.msSdkLicense)) {
            licenseKey = ChannelConfig.msSdkLicense;
        } else if (!verifyLicense()) {
            JSONObject extra = new JSONObject();
            EventParams.put(extra, "channel", BaseApplication.getInst().getChannel());
            ErrorReporter.report("ms_sdk_license_error", extra, null);
        }
        // The listener is added before the task is submitted, so ID changes that arrive while the
        // task waits on device setup are still forwarded.
        registerDeviceListener();
        ThreadPlus.submitRunnable(new Runnable() {
            @Override
            public void run() {
                if (initialized){
                    return;
                }
                // The device and install IDs are read only after this wait on AppLog's device
                // setup.
                AppLog.tryWaitDeviceInit();
                initialized = true;
                MSConfig.Builder builder = new MSConfig.Builder(appId, licenseKey);

                deviceId = AppLog.getServerDeviceId();
                installId = AppLog.getInstallId();
                builder.setDeviceID(deviceId);
                builder.setInstallID(installId);
                // Comes from the WebView cookie store and is null when no usable session_id cookie
                // exists.
                builder.setSecssionID(readSessionId());
                builder.setClientType(0);
                builder.addAdvanceInfo("sl", "ls");
                builder.addAdvanceInfo("kS1", "1");
                if (AppSettings.getInstance().msFullCollectSetting.enable()) {
                    builder.addAdvanceInfo("kF1", "999");
                } else {
                    builder.addAdvanceInfo("kF1", "1");
                }
                builder.addAdvanceInfo("kC1", "999");
                MSConfig config = builder.build();
                try {
                    MSManagerUtils.init(BaseApplication.getInst(), config);
                } catch (Throwable throwable) {
                }
                // Reports a cold start only when AppLog already had a device ID; otherwise the
                // listener reports it when the first ID arrives.
                if (deviceId != null) {
                    reportEvent("cold_start");
                }
                // Restores a persisted teenager mode, so the SDK starts in that collect mode.
                if (Pluto.getSharedPreferences(BaseApplication.getInst(), "teenager_mode_config", Context.MODE_PRIVATE).getBoolean("is_in_teenager_mode", false)) {
                    setTeenagerMode(true);
                }
            }
        });
    }

    /**
     * Returns the session_id cookie for a fixed host, or null when cookies are unavailable, empty
     * or lack that name. Example: "a=1; session_id=xyz" splits into "a=1" and "session_id=xyz",
     * and the second yields xyz. A value that itself contains "=" splits into more than two parts
     * and is skipped.
     */
    static String readSessionId() {
        String cookies = null;
        try {
            String url = "http://session-host.example";
            CookieManager cookieManager = CookieManager.getInstance();
            cookies = getCookie(cookieManager, url);
        } catch (Throwable t) {
        }
        if (!TextUtils.isEmpty(cookies)) {
            cookies = cookies.trim();
            String[] splits = cookies.split(";");
            for (String item: splits) {
                if (!TextUtils.isEmpty(item)) {
                    item = item.trim();
                    String[] kv = item.split("=");
                    if (kv.length == 2 && "session_id".equals(kv[0].trim())) {
                        return kv[1].trim();
                    }
                }
            }
        }
        return null;
    }

    /**
     * While the feature switch is on, the read holds the CookieManager's monitor and then turns
     * the switch off, so only the first such read is synchronized.
     */
    private static String getCookie(CookieManager cookieManager, String url) {
        String cookies;
        if (FeatureSwitch.enabled) {
            synchronized (cookieManager) {
                cookies = cookieManager.getCookie(url);
                FeatureSwitch.enabled = false;
            }
        } else {
            cookies = cookieManager.getCookie(url);
        }
        return cookies;
    }

    /**
     * Package names that verifyLicense accepts.
     */
    private static List<String> getAllowedPackages() {
        List<String> allowedPackages = Arrays.asList(
                "com.alvabex.android.tv.wasu",
                "com.alvabex.android.tv.wasu.huawei",
                "com.alvabex.android.tv.bestv",
                "com.alvabex.android.tv.cibn",
                "com.alvabex.android.tv.bestv_FJYD");
        return allowedPackages;
    }

    /**
     * Upper-case MD5 hex digests that verifyLicense compares against the first signing
     * certificate.
     */
    private static List<String> getSignatureHashes() {
        List<String> signature = Arrays.asList(
                "AEA615AB910015038F73C47E45D21466",
                "9F67959B9FC7AC609698DF22665E927E",
                "74135B9386F92CC0663A0DEE34A7DE63",
                "8DDB342F2DA5408402D7568AF21E29F9",
                "7ECC3AB3E43EFFE97D5531EC26E9FA0E",
                "A75080B0D6982B597FD4274343548D76");
        return signature;
    }

    private static void registerDeviceListener() {
        deviceConfigListener = new DeviceRegisterManager.OnDeviceConfigUpdateListener() {
            @Override
            public void onDeviceRegistrationInfoChanged(String deviceId, String installId) {
                if (TextUtils.isEmpty(deviceId)) {
                    return;
                }
                updateDeviceIds(deviceId, installId);
                if (MetaSecHelper.deviceId == null) {
                    reportEvent("cold_start");
                }
                MetaSecHelper.deviceId = deviceId;
                MetaSecHelper.installId = installId;
            }

            @Override
            public void onRemoteConfigUpdate(boolean updateResult, boolean willRequestUpdate) {
            }

            @Override
            public void onDidLoadLocally(boolean localDidEmpty) {
            }
        };
        DeviceRegisterManager.addOnDeviceConfigUpdateListener(deviceConfigListener);
    }

    /**
     * Passes only when the package name is in the allowed list and the upper-cased MD5 of the
     * first signing certificate matches a listed hash. Package info that is missing, blocked or
     * has no signatures fails the check.
     */
    private static boolean verifyLicense() {
        PackageInfo info = null;
        String pkgName = null;
        String signature;
        try {
            pkgName = BaseApplication.getInst().getPackageName();
            info = getPackageInfoSafely(BaseApplication.getInst().getPackageManager(), pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {

        }
        if (pkgName != null) {
            if (!getAllowedPackages().contains(pkgName)) {
                return false;
            }
        }
        if (info != null) {
            Signature[] sigs = info.signatures;
            if (sigs != null && sigs.length > 0) {
                signature = DigestUtils.md5Hex(info.signatures[0].toByteArray());
                return getSignatureHashes().contains(signature.toUpperCase());
            }
        }
        return false;
    }

    public static void reportEvent(String type) {
        // The manager is looked up on first use and cached; while the SDK returns none, each call
        // repeats the lookup.
        if(msManager == null){
            msManager = MSManagerUtils.get(appId);
        }
        if (msManager == null) {
            return;
        }
        // A null or empty type is reported as an empty string.
        if (!TextUtils.isEmpty(type)) {
            msManager.report(type);
        } else {
            msManager.report("");
        }
    }

    public static void setTeenagerMode(boolean isTeenagerMode) {
        if (msManager == null) {
            msManager = MSManagerUtils.get(appId);
        }

        if (msManager == null) {
            return;
        }

        // Teenager mode sets collect mode 280 and any other state sets 99999; each call then sends
        // a uniquely numbered mode_change report.
        if (isTeenagerMode) {
            msManager.setCollectMode(280);
        } else {
            msManager.setCollectMode(99999);
        }
        msManager.report("mode_change_" + reportCounter.addAndGet(1));
    }

    static void updateDeviceIds(String did, String iid) {
        if (msManager == null) {
            msManager = MSManagerUtils.get(appId);
        }

        if (msManager == null) {
            return;
        }

        // Updates both IDs on the manager and then reports did-iid-update.
        msManager.setDeviceID(did);
        msManager.setInstallID(iid);
        msManager.report("did-iid-update");
    }

    public static void setSessionId(String session) {
        if (msManager == null) {
            msManager = MSManagerUtils.get(appId);
        }

        if (msManager == null) {
            return;
        }

        msManager.setSessionID(session);
        // The login report is sent after the new session ID is set, so it carries that session.
        msManager.report("login");
    }

    private static PackageInfo getPackageInfoSafely(PackageManager mgr, String packageName, int flags) throws PackageManager.NameNotFoundException {
        // When isPrivacyOk is false and the package is on the hook helper's blocked list, the call
        // reports it and returns null without querying. Otherwise it delegates to PackageManager,
        // which may throw NameNotFoundException.
        if (!PrivacyApiHookHelper.isPrivacyOk() && PrivacyApiHookHelper.blackPackage.contains(packageName)) {
            PrivacyApiHookHelper.uploadException();
            return null;
        }
        return mgr.getPackageInfo(packageName, flags);
    }
}
