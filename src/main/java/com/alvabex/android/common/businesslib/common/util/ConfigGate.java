/*
 * Decides developer mode from two checks, a debuggable build flag or a channel containing test. It
 * exposes the result in three ways: isDebugMode recomputes it on each call, isEnabled returns the
 * value cached by init(), and checkLogEnabled raises the Logger level. It also reads the developer
 * API host from ConfigStore and can restart or kill the process.
 */
package com.alvabex.android.common.businesslib.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.bytedance.common.utility.Logger;

/**
 * The developer gate: developer options (test hosts, environment headers, debug logs) are on in
 * debuggable builds and on test channels (a channel naming "test", as a stored
 * enter_iptv_test_channel does). prepare() and init() fix the gate for the process.
 */
public class ConfigGate {
    /**
     * Stays false until init() runs, so isEnabled reports the gate closed before then, even in a
     * debug build.
     */
    private static volatile boolean sEnabled;

    public static void prepare() {
        checkLogEnabled();
    }

    public static void init() {
        sEnabled = isDebugMode();
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static boolean isDebugMode() {
        return isBuildDebug() || isTestChannel();
    }

    public static boolean isBuildDebug() {
        Context context = BaseApplication.getInst();
        // False when no application exists yet, so an early call counts as a release build.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isTestChannel() {
        BaseApplication app = BaseApplication.getInst();
        String channel = app == null ? null : app.getChannel();
        // A substring match: a channel such as beta_test_2 counts, and a null or empty channel
        // never does.
        return !TextUtils.isEmpty(channel) && channel.contains("test");
    }

    /** Turns debug logs on in debug mode; answers whether they are on. */
    public static boolean checkLogEnabled() {
        boolean enabled = isDebugMode();
        if (enabled) {
            // Only ever raises the level; when debug mode is off the existing log level is left as
            // it was.
            Logger.setLogLevel(Log.DEBUG);
        }
        return enabled;
    }

    /** The developer API host set in the developer options, or "". */
    public static String getHostIP() {
        return ConfigStore.getInstance().getString("developer_api", "");
    }

    /** Starts the package's launch activity in a new task, then ends this process. */
    public static void restartApp(String packageName) {
        Context context = BaseApplication.getInst();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // Runs even when the package has no launch intent, so the process then ends without
        // starting a new activity.
        killProcess();
    }

    public static void killProcess() {
        Process.killProcess(Process.myPid());
    }
}
