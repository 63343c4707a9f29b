/*
 * Contract that a vision plug-in gets from its host: the Context, a working folder per key, the
 * Looper its tasks run on, an online flag, its own params by plug-in key, and calls to report
 * files and stack-trace data and to zip files together.
 */
package com.bytedance.vision;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * What a vision plug-in gets from the host: context, working folders, the task looper, its
 * params, and the ways to report files and data.
 */
public interface IVisionHandle {
    Context getContext();

    File getBaseDir(String key);

    Looper getTaskLooper();

    boolean isOnline();

    Map<String, Object> getParams(String pluginKey);

    void reportFile(String name, File file);

    void reportData(StackTraceElement[] stackTrace, String name, HashMap<String, String> params);

    void compressFile(File zip, File... files);
}
