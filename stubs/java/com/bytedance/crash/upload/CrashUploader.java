// Stand-in for the crash SDK's file uploader (com.bytedance.crash.upload.CrashUploader). Plain: keeps
// the paths it is given, logs, sends nothing.
package com.bytedance.crash.upload;

import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CrashUploader {
    private static final List<String> sFiles = new CopyOnWriteArrayList<>();

    public static void a(File file) {
        sFiles.add(file.getAbsolutePath());
        Log.d("CrashUploader", "not sent: " + file);
    }

    public static List<String> getFiles() {
        return sFiles;
    }
}
