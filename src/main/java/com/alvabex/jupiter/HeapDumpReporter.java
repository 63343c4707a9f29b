/*
 * Answers a cloud-message command by collecting every .hprof file in the app cache's dumps
 * directory and wrapping their paths in an upload item tagged log_heap_oom. If no listing can be
 * made, or anything throws, it builds an error item through reportError instead. Both the upload
 * item and the error item are handed to the cloudmessage library, and both reuse cloudMessage.c()
 * from the incoming command. uploadHeapDumps returns true on every path.
 */
package com.alvabex.jupiter;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.monitor.cloudmessage.d.a.g;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class HeapDumpReporter {
    public static boolean uploadHeapDumps(g commandHandler, com.monitor.cloudmessage.c.a cloudMessage) {
        try {
            final File[] dumpFiles = new File(BaseApplication.getInst().getCacheDir() + File.separator + "dumps").listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String name) {
                    return name.endsWith(".hprof");
                }
            });
            // listFiles returns null when the directory is missing or cannot be read. An existing
            // but empty directory gives an empty array instead, which still produces an upload
            // item with no paths.
            if (dumpFiles == null) {
                HeapDumpReporter.reportError("dumpFile不存在", cloudMessage);
                return true;
            }
            com.monitor.cloudmessage.h.b.a uploadItem = new com.monitor.cloudmessage.h.b.a("log_heap_oom", 0L, false, cloudMessage.c(), new com.monitor.cloudmessage.h.a.a() {
                @Override
                public List<String> b() {
                    // Paths come from the array captured at scan time, so dump files written later
                    // are not included.
                    ArrayList<String> paths = new ArrayList<>();
                    for (File file : dumpFiles) {
                        paths.add(file.getAbsolutePath());
                    }
                    return paths;
                }
            }, null);
            uploadItem.a(true);
            com.monitor.cloudmessage.h.a_2.a(uploadItem);
        } catch (Throwable th) {
            // Any throwable from the scan or the upload calls ends up as an error report, and the
            // method still returns true.
            HeapDumpReporter.reportError("当前云控指令已被sdk禁用", cloudMessage);
        }
        return true;
    }

    public static void reportError(String message, com.monitor.cloudmessage.c.a cloudMessage) {
        com.monitor.cloudmessage.h.b.b errorItem = new com.monitor.cloudmessage.h.b.b(0L, false, cloudMessage.c(), null);
        errorItem.a(3);
        errorItem.a(message);
        com.monitor.cloudmessage.h.a_2.a(errorItem);
    }
}
