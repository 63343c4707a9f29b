// Stand-in for the plug-in framework's folder layout (com.bytedance.mira.helper.PluginDirHelper):
// <files>/plugins/<package>/version-<code>/apk/base-1.apk and .../lib, and <files>/plugins/download.
package com.bytedance.mira.helper;

import com.bytedance.mira.Mira;

import java.io.File;

public class PluginDirHelper {
    private static File root() {
        return new File(Mira.getAppContext().getFilesDir(), "plugins");
    }

    public static String getDownloadDir() {
        File dir = new File(root(), "download");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getPackageDir(String packageName) {
        return new File(root(), packageName).getAbsolutePath();
    }

    public static String getSourceFile(String packageName, int versionCode) {
        return new File(getPackageDir(packageName), "version-" + versionCode + "/apk/base-1.apk").getAbsolutePath();
    }

    public static String getNativeLibraryDir(String packageName, int versionCode) {
        return new File(getPackageDir(packageName), "version-" + versionCode + "/lib").getAbsolutePath();
    }

    /** Folder of all installed packages. */
    public static String getPluginsRootDir() {
        return root().getAbsolutePath();
    }
}
