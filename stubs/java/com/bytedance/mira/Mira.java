// Stand-in for the plug-in framework's entry (com.bytedance.mira.Mira). Plug-ins here are zip packages
// with a plain-text AndroidManifest.xml; their classes are on the host's class path. init keeps the
// context and MiraParam, start installs the packages left in the download folder and loads the
// installed plug-ins (after MiraHooks puts its activity and package manager proxies in place), and the
// install and load listeners are called on the main thread.
package com.bytedance.mira;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.mira.hook.MiraHooks;
import com.bytedance.mira.plugin.PluginManager;
import com.bytedance.mira.pm.PluginPackageManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Mira {
    private static volatile Context sAppContext;
    private static final List<MiraPluginEventListener> sListeners = new CopyOnWriteArrayList<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static volatile boolean sInternalPluginAsyncInstall;
    public static volatile boolean sUseOptLoadClass;
    public static volatile boolean sUseOptFindClass;
    public static volatile boolean sOptMiraInvokePath;
    public static volatile boolean sPromoteInstallThread;
    public static volatile boolean sSkipCheckPluginAbi;
    public static final Set<String> sSkipCheckSignPlugins = new HashSet<>();

    public static void init(Application application, MiraParam param) {
        sAppContext = application;
        MiraManager.getInstance().setParam(param);
        PluginManager.getInstance().init(param.mInstallThreads);
    }

    public static void start() {
        MiraHooks.install(sAppContext);
        PluginManager.getInstance().start();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /** Set by the first caller that knows the application, before init. */
    public static void attachContext(Context context) {
        if (sAppContext == null && context != null) {
            sAppContext = context;
        }
    }

    public static void registerPluginEventListener(MiraPluginEventListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unregisterPluginEventListener(MiraPluginEventListener listener) {
        sListeners.remove(listener);
    }

    public static boolean isPluginInstalled(String packageName) {
        return PluginPackageManager.checkPluginInstalled(packageName);
    }

    public static int getInstalledPluginVersion(String packageName) {
        return PluginPackageManager.getInstalledPluginVersion(packageName);
    }

    public static List<String> getInstalledPackageNames() {
        return PluginPackageManager.getInstalledPackageNames();
    }

    public static boolean loadPlugin(String packageName) {
        return PluginManager.getInstance().loadPlugin(packageName);
    }

    public static void setInternalPluginAsyncInstall(boolean enable) {
        sInternalPluginAsyncInstall = enable;
    }

    public static void setUseOptLoadClass(boolean enable) {
        sUseOptLoadClass = enable;
    }

    public static void setUseOptFindClass(boolean enable) {
        sUseOptFindClass = enable;
    }

    public static void setOptMiraInvokePath(boolean enable) {
        sOptMiraInvokePath = enable;
    }

    public static void setIsPromoteInstallThread(boolean enable) {
        sPromoteInstallThread = enable;
    }

    public static void setIsSkipCheckPluginAbi(boolean skip) {
        sSkipCheckPluginAbi = skip;
    }

    public static void addSkipCheckSignPlugin(String packageName) {
        synchronized (sSkipCheckSignPlugins) {
            sSkipCheckSignPlugins.add(packageName);
        }
    }

    /** Called by the plug-in manager; the listeners run on the main thread. */
    public static void dispatchInstallResult(final String packageName, final boolean success) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MiraPluginEventListener listener : sListeners) {
                    listener.onPluginInstallResult(packageName, success);
                }
            }
        });
    }

    /** Called by the plug-in manager; the listeners run on the main thread. */
    public static void dispatchLoaded(final String packageName) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MiraPluginEventListener listener : sListeners) {
                    listener.onPluginLoaded(packageName);
                }
            }
        });
    }
}
