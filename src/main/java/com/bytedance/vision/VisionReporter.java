/*
 * Sink for plug-in output: a list of name and file pairs, and stack-trace data with a name and
 * string params.
 */
package com.bytedance.vision;

import android.util.Pair;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Receives what the vision plug-ins produce: named files and stack-trace data.
 */
public interface VisionReporter {
    void reportFiles(List<Pair<String, File>> files);

    void reportData(StackTraceElement[] stackTrace, String name, HashMap<String, String> params);
}
