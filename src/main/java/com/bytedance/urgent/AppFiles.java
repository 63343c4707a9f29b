/*
 * Deletes an app's private and external storage directories, either by a known name or all at
 * once, and reads and writes small text files under the path from UrgentGuard.getFilesDirPath.
 * Every clear method resolves a directory and hands it to deleteRecursively, which tolerates null
 * and missing paths. readFile and writeFile swallow all failures, returning null or writing
 * nothing, so callers must treat null as "no data".
 */
package com.bytedance.urgent;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pluto.PlutoFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

class AppFiles {


    /**
     * An empty or null name clears the whole data directory. "shared_prefs", "databases", "cache"
     * and "files" map to their platform locations. Any other name is taken as a child of the data
     * directory, so "app_webview" resolves to <dataDir>/app_webview.
     */
    static void clearDirByName(Context context, String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            //清空文件夹
            deleteRecursively(getDataDir(context));
            return;
        }
        // Starts at a value that no case below uses, so an unrecognised name falls through to the
        // default branch.
        char dirType = 65535;
        switch (dirName) {
            case "shared_prefs":
                dirType = 3;
                break;
            case "databases":
                dirType = 2;
                break;
            case "cache":
                dirType = 1;
                break;
            case "files":
                dirType = 0;
                break;
            default:
                break;
        }
        switch (dirType) {
            case 0:
                deleteRecursively(context.getFilesDir());
                break;
            case 1:
                deleteRecursively(context.getCacheDir());
                break;
            case 2:
                // databases and shared_prefs are built under the data directory, since no Context
                // getter is used for them here.
                deleteRecursively(new PlutoFile(getDataDir(context), "databases"));
                break;
            case 3:
                deleteRecursively(new PlutoFile(getDataDir(context), "shared_prefs"));
                break;
            default:
                deleteRecursively(new PlutoFile(getDataDir(context), dirName));
                break;
        }
    }

    /**
     * External counterpart of clearDirByName. An empty name clears the app's external root and
     * "cache" uses getExternalCacheDir. "files" and every other name are resolved as children of
     * that external root.
     */
    static void clearExternalDir(Context context, String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            deleteRecursively(getAppRootDir(context));
            return;
        }
        char dirType = 65535;
        int hashCode = dirName.hashCode();
        // Each hash comparison is paired with equals, so only the exact strings "cache" and
        // "files" select their branches; anything else falls to default.
        if (hashCode != 94416770) {
            if (hashCode == 97434231 && dirName.equals("files")) {
                dirType = 0;
            }
        } else if (dirName.equals("cache")) {
            dirType = 1;
        }
        switch (dirType) {
            case 0:
                deleteRecursively(new File(getAppRootDir(context), "files"));
                return;
            case 1:
                deleteRecursively(context.getExternalCacheDir());
                return;
            default:
                deleteRecursively(new File(getAppRootDir(context), dirName));
                return;
        }
    }

    /**
     * Clears cache, files and external cache through Context getters, then databases and
     * shared_prefs through a fixed /data/data/<package> path instead of getDataDir.
     */
    static void clearAll(Context context) {
        deleteRecursively(context.getCacheDir());
        deleteRecursively(context.getFilesDir());
        deleteRecursively(context.getExternalCacheDir());
        deleteRecursively(new PlutoFile("/data/data/" + context.getPackageName() + "/databases"));
        deleteRecursively(new PlutoFile("/data/data/" + context.getPackageName() + "/shared_prefs"));
    }

    /**
     * 递归删除文件夹以及其内部内容
     * @param fileOrDirectory 文件或文件夹
     */
    static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }
        if (fileOrDirectory.exists()) {
            // Directories are only walked so that their files can be deleted; the directory
            // entries themselves are not removed.
            if (fileOrDirectory.isDirectory()) {
                for (File f : fileOrDirectory.listFiles()) {
                    deleteRecursively(f);
                }

            } else {
                try {
                    // The log records the boolean from delete(), so a failed delete shows up as
                    // "false to deleted:<path>" instead of throwing.
                    UrgentLog.log(fileOrDirectory.delete() + " to deleted:" + fileOrDirectory.getAbsolutePath());
                } catch (Throwable ignored) {
                    UrgentLog.log("deleted:error" + fileOrDirectory.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Context.getDataDir exists from API 24; older devices use the conventional
     * /data/data/<package> path.
     */
    private static File getDataDir(Context context) {
        if (Build.VERSION.SDK_INT >= 24)
            return context.getDataDir();
        else {
            return new File("/data/data/" + context.getPackageName());
        }
    }

    /**
     * Trims the last path segment of the external cache directory to get its parent, so
     * .../Android/data/<package>/cache becomes .../Android/data/<package>.
     */
    private static File getAppRootDir(Context context) {

        String appDir = context.getExternalCacheDir().getAbsolutePath();
        appDir = appDir.substring(0, appDir.lastIndexOf(File.separator));
        return new File(appDir);
    }

    /**
     * name is concatenated as is, so any separator must come from the returned directory path or
     * from the name. Lines are joined without newlines, so a file holding "a" and "b" on two lines
     * reads back as "ab". Returns null when the file is missing or reading fails.
     */
    static String readFile(Context context,String name) {
        String filePath = UrgentGuard.getFilesDirPath(context) + name;
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            return sb.toString();
        } catch (Throwable ignored) {
        } finally {
            UrgentLog.closeQuietly(br);
        }
        return null;
    }

    /**
     * Overwrites the whole file with the bytes of data in the platform default charset. Any
     * failure, including a null data, is ignored and the file may be left untouched.
     */
    static void writeFile(Context context,String name, String data) {
        String filePath = UrgentGuard.getFilesDirPath(context) + name;
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(filePath);
            os.write(data.getBytes());
        } catch (Throwable ignored) {
        } finally {
            UrgentLog.closeQuietly(os);
        }
    }

}
