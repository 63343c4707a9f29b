// Stand-in for the plug-in framework's native library loader (com.bytedance.mira.core.SafelyLibraryLoader):
// loads lib<name>.so from the installed plug-in's native library folder.
package com.bytedance.mira.core;

import android.util.Log;

import com.bytedance.mira.helper.PluginDirHelper;
import com.bytedance.mira.pm.PluginPackageManager;

import java.io.File;

public class SafelyLibraryLoader {
    public interface LibraryLoadListener {
    }

    public static synchronized boolean loadLibrary(String packageName, String libName) {
        int version = PluginPackageManager.getInstalledPluginVersion(packageName);
        if (version < 0 || libName == null) {
            return false;
        }
        String fileName = libName.endsWith(".so") ? libName : System.mapLibraryName(libName);
        File lib = new File(PluginDirHelper.getNativeLibraryDir(packageName, version), fileName);
        if (!lib.isFile()) {
            return false;
        }
        try {
            System.load(lib.getAbsolutePath());
            return true;
        } catch (Throwable t) {
            Log.w("SafelyLibraryLoader", "load " + lib + " failed", t);
            return false;
        }
    }
}
