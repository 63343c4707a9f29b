/*
 * Loads plugin native libraries through the Mira loader, remembers which names loaded, and builds
 * the on-disk path of a plugin's library file. loadLibrary records each successful name in a
 * shared list, and isLibrasyLoaded reads that list. The check therefore reflects only loads made
 * through this class, and it matches by library name alone.
 */
package com.alvabex.hostcommon.proxy.utils;

import android.text.TextUtils;

import com.bytedance.mira.helper.PluginDirHelper;
import com.bytedance.mira.pm.PluginPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SafelyLibraryLoader {
    private static List<com.bytedance.mira.core.SafelyLibraryLoader.LibraryLoadListener> sLibraryLoadListeners = new ArrayList();
    /**
     * Each successful loadLibrary call appends here, so a name loaded twice appears twice.
     */
    private static List<String> sLoadedLibs = new ArrayList();
    /**
     * Matches a full file name such as libfoo.so; a bare name such as foo does not match and is
     * mapped instead.
     */
    private static Pattern libPattern = Pattern.compile("lib\\w+\\.so");

    @NewProxy(version = 313)
    public static synchronized boolean loadLibrary(String packageName, String libName) {
        boolean loaded = com.bytedance.mira.core.SafelyLibraryLoader.loadLibrary(packageName, libName);
        if (loaded) {
            sLoadedLibs.add(libName);
        }
        return loaded;
    }

    @NewProxy(version = 338)
    public static boolean isLibrasyLoaded(String packageName, String libName) {
        if (sLoadedLibs.contains(libName)) {
            return true;
        }
        return false;
    }

    @NewProxy(version = 338)
    public static String obtainLibraryPath(String packageName, String libName) {
        // Returns null when the package name is empty or the plugin is not installed. Otherwise it
        // joins the native library directory of the installed plugin version with the mapped file
        // name.
        if (TextUtils.isEmpty(packageName) || !PluginPackageManager.checkPluginInstalled(packageName)) {
            return null;
        }
        libName = mapLibraryName(libName);
        return new File(PluginDirHelper.getNativeLibraryDir(packageName, PluginPackageManager.getInstalledPluginVersion(packageName)), libName).getAbsolutePath();
    }

    private static String mapLibraryName(String libName) {
        // Example: "foo" goes through System.mapLibraryName and becomes "libfoo.so" on Android,
        // while "libfoo.so" already matches and is kept as is.
        return libPattern.matcher(libName).matches() ? libName : System.mapLibraryName(libName);
    }
}
