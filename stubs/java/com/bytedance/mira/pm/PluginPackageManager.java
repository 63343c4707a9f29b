// Stand-in for the plug-in framework's package queries (com.bytedance.mira.pm.PluginPackageManager). A
// package is installed when PluginDirHelper's source file of its version folder exists; the highest such
// version counts.
package com.bytedance.mira.pm;

import android.content.pm.PackageInfo;

import com.bytedance.mira.Mira;
import com.bytedance.mira.helper.PluginDirHelper;
import com.bytedance.mira.pm.packageinfo.PackageInfoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PluginPackageManager {
    public static boolean checkPluginInstalled(String packageName) {
        return getInstalledPluginVersion(packageName) >= 0;
    }

    public static int getInstalledPluginVersion(String packageName) {
        if (packageName == null || packageName.isEmpty() || Mira.getAppContext() == null) {
            return -1;
        }
        int max = -1;
        String[] names = new File(PluginDirHelper.getPackageDir(packageName)).list();
        if (names != null) {
            for (String name : names) {
                if (name.matches("^version-(\\d+)$")) {
                    int ver = Integer.parseInt(name.substring("version-".length()));
                    if (ver > max && new File(PluginDirHelper.getSourceFile(packageName, ver)).isFile()) {
                        max = ver;
                    }
                }
            }
        }
        return max;
    }

    public static List<String> getInstalledPackageNames() {
        List<String> result = new ArrayList<>();
        if (Mira.getAppContext() == null) {
            return result;
        }
        String[] names = new File(PluginDirHelper.getPluginsRootDir()).list();
        if (names != null) {
            for (String name : names) {
                if (checkPluginInstalled(name)) {
                    result.add(name);
                }
            }
        }
        return result;
    }

    /** The installed plug-in's package info (from its manifest), or null when it is not installed. */
    public static PackageInfo getPackageInfo(String packageName, int flags) {
        int version = getInstalledPluginVersion(packageName);
        if (version < 0) {
            return null;
        }
        return PackageInfoUtils.getPackageInfo(new File(PluginDirHelper.getSourceFile(packageName, version)));
    }

    public static List<ReceiverInfo> getReceivers(String packageName, int flags) {
        int version = getInstalledPluginVersion(packageName);
        if (version < 0) {
            return new ArrayList<>();
        }
        return PackageInfoUtils.getReceivers(new File(PluginDirHelper.getSourceFile(packageName, version)));
    }
}
