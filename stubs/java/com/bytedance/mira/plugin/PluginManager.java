// Stand-in for the plug-in framework's plug-in registry (com.bytedance.mira.plugin.PluginManager).
// getPlugin answers the record of a package (made on first ask). Installing copies a package into
// PluginDirHelper's folders (its lib/*/*.so into the native library folder), then loads it and calls the
// install and load listeners; loading marks the record active.
package com.bytedance.mira.plugin;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.bytedance.mira.Mira;
import com.bytedance.mira.event.PluginEventManager;
import com.bytedance.mira.helper.PluginDirHelper;
import com.bytedance.mira.pm.PluginPackageManager;
import com.bytedance.mira.pm.packageinfo.PackageInfoUtils;
import com.bytedance.mira.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginManager {
    private static final PluginManager sInstance = new PluginManager();
    private final Map<String, Plugin> mPlugins = new ConcurrentHashMap<>();

    public static PluginManager getInstance() {
        return sInstance;
    }

    public Plugin getPlugin(String packageName) {
        if (packageName == null) {
            return null;
        }
        Plugin plugin = mPlugins.get(packageName);
        if (plugin == null) {
            plugin = new Plugin();
            plugin.mPackageName = packageName;
            plugin.mVersionCode = PluginPackageManager.getInstalledPluginVersion(packageName);
            Plugin old = ((ConcurrentHashMap<String, Plugin>) mPlugins).putIfAbsent(packageName, plugin);
            if (old != null) {
                plugin = old;
            }
        }
        return plugin;
    }

    private volatile ExecutorService mInstallExecutor = Executors.newSingleThreadExecutor();

    /** Called by Mira.init: a new process state with the given number of install threads. */
    public void init(int installThreads) {
        mPlugins.clear();
        mInstallExecutor.shutdown();
        mInstallExecutor = Executors.newFixedThreadPool(Math.max(1, installThreads));
    }

    /** Called by Mira.start: installs the packages left in the download folder, then loads the installed. */
    public void start() {
        File[] files = new File(PluginDirHelper.getDownloadDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".apk")) {
                    asyncInstall(file);
                }
            }
        }
        mInstallExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String packageName : PluginPackageManager.getInstalledPackageNames()) {
                    loadPlugin(packageName);
                }
            }
        });
    }

    public List<Plugin> listPluginConfigs() {
        for (String packageName : PluginPackageManager.getInstalledPackageNames()) {
            getPlugin(packageName);
        }
        return new ArrayList<>(mPlugins.values());
    }

    public int getHostUpdateVerCode() {
        try {
            return Mira.getAppContext().getPackageManager()
                    .getPackageInfo(Mira.getAppContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public void asyncInstall(final File apk) {
        mInstallExecutor.execute(new Runnable() {
            @Override
            public void run() {
                syncInstall(apk);
            }
        });
    }

    /**
     * Installs on the caller's thread. A package whose version is not above the installed one is left
     * as it is and counts as installed, without events.
     */
    public boolean syncInstall(File apk) {
        PackageInfo info = PackageInfoUtils.getPackageInfo(apk);
        if (info == null) {
            PluginEventManager.getInstance().notifyEvent(PluginEventManager.INSTALL_FAILED, null, -1, 0,
                    new IllegalArgumentException("not a plug-in package: " + apk));
            return false;
        }
        String packageName = info.packageName;
        if (info.versionCode <= PluginPackageManager.getInstalledPluginVersion(packageName)) {
            return true;
        }
        long start = System.currentTimeMillis();
        File target = new File(PluginDirHelper.getSourceFile(packageName, info.versionCode));
        try {
            target.getParentFile().mkdirs();
            File tmp = new File(target.getPath() + ".tmp");
            IOUtils.copyStream(new FileInputStream(apk), new FileOutputStream(tmp));
            copyNativeLibraries(apk, new File(PluginDirHelper.getNativeLibraryDir(packageName, info.versionCode)));
            if (!tmp.renameTo(target)) {
                throw new java.io.IOException("rename failed: " + target);
            }
        } catch (Exception e) {
            Log.w("PluginManager", "install " + packageName + " failed", e);
            PluginEventManager.getInstance().notifyEvent(PluginEventManager.INSTALL_FAILED, packageName,
                    info.versionCode, System.currentTimeMillis() - start, e);
            Mira.dispatchInstallResult(packageName, false);
            return false;
        }
        getPlugin(packageName).mVersionCode = info.versionCode;
        Mira.dispatchInstallResult(packageName, true);
        loadPlugin(packageName);
        return true;
    }

    /** Loads an installed plug-in once; the load listeners are called the first time. */
    public boolean loadPlugin(String packageName) {
        int version = PluginPackageManager.getInstalledPluginVersion(packageName);
        if (version < 0) {
            return false;
        }
        Plugin plugin = getPlugin(packageName);
        synchronized (plugin) {
            if (plugin.isActive()) {
                return true;
            }
            plugin.mVersionCode = version;
            plugin.setActive(true);
        }
        Mira.dispatchLoaded(packageName);
        return true;
    }

    private static void copyNativeLibraries(File apk, File libDir) throws java.io.IOException {
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!entry.isDirectory() && name.startsWith("lib/") && name.endsWith(".so")) {
                    libDir.mkdirs();
                    File out = new File(libDir, name.substring(name.lastIndexOf('/') + 1));
                    if (!out.exists()) {
                        IOUtils.copyStream(zip.getInputStream(entry), new FileOutputStream(out));
                    }
                }
            }
        }
    }
}
