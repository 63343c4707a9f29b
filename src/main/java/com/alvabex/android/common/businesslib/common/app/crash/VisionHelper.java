/*
 * Loads the vision plugin and starts VisionManager with one VisionHelper instance serving as both
 * handler and logger, then registers that same instance for crash callbacks of every type. After
 * that, the instance forwards what it receives. Message-boundary lines from println and crash
 * types from onCrash become numbered VisionManager notifications. Log calls go to Logger, and
 * files and stack traces go to CrashReporter.
 */
package com.alvabex.android.common.businesslib.common.app.crash;

import android.content.Context;
import android.util.Pair;
import android.util.Printer;

import com.bytedance.apm.util.r;
import com.bytedance.common.utility.Logger;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.ICrashCallback;
import com.bytedance.crash.Npth;
import com.bytedance.crash.runtime.m;
import com.bytedance.crash.upload.CrashUploader;
import com.bytedance.mira.core.PluginClassLoader;
import com.bytedance.mira.plugin.PluginLoader;
import com.bytedance.mira.plugin.PluginManager;
import com.bytedance.vision.VisionConfig;
import com.bytedance.vision.VisionLogger;
import com.bytedance.vision.VisionManager;
import com.bytedance.vision.VisionReporter;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.util.ConfigGate;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Connects the vision plugin to crash reporting. It logs through Logger, reports plugin files and
 * stack traces through CrashReporter, and maps crash types and message boundaries to calls on
 * VisionManager.
 */
public class VisionHelper implements Printer, ICrashCallback, VisionLogger, VisionReporter {

    /**
     * The plugin is loaded before its class loader is fetched, and that loader is cast to
     * PluginClassLoader for each of the three plugins. Online mode is the inverse of debug mode,
     * and the name is the process-name suffix, which is empty in the main process. Each plugin's
     * runnable sets its own Npth tag to "true", and the trace plugin's runnable also passes the
     * helper to m.a().b and m.a().a. The trace config is the value of fastTraceEnabled, read once
     * here.
     */
    public static void initVision(boolean receiverEnabled) {
        PluginManager
                .getInstance().loadPlugin("com.alvabex.plugin.vision");
        ClassLoader classLoader = PluginLoader
                .getPluginClassLoader("com.alvabex.plugin.vision");


        VisionHelper helper = new VisionHelper();

        VisionManager
                .init(new VisionConfig.Builder().setContext(BaseApplication.getInst()).setReceiverEnabled(receiverEnabled)
                        .setOnline(isNotDebugMode()).setHandler(helper).setLogger(helper).setName(getProcessName())
                        .addPlugin("VisionDynamicPlugin", (PluginClassLoader) classLoader, null, new Runnable() {
                            @Override
                            public void run() {
                                Npth.addTag("vision_dynamic_enable", Boolean.toString(true));
                            }
                        }).addPlugin("VisionNativeMemoryLeakPlugin", (PluginClassLoader) classLoader, null, new Runnable() {
                    @Override
                    public void run() {
                        Npth.addTag("vision_raphael_enable", Boolean.toString(true));
                    }
                }).addPlugin("VisionTracePlugin", (PluginClassLoader) classLoader,
                        buildParams(new String[]{"config"}, new Object[]{AppSettings.getInstance().fastTraceEnabled.get()}), new Runnable() {
                            @Override
                            public void run() {
                                Npth.addTag("sliver_enable", Boolean.toString(true));
                                m.a().b(helper);
                                m.a().a(helper);
                            }
                        }).build());

        // The crash callback is registered only after VisionManager.init returns, and it covers
        // CrashType.ALL.
        Npth.registerCrashCallback(helper, CrashType.ALL);
    }


    /**
     * Only the first character matters: '>' notifies event 101, '<' notifies event 102, and any
     * other line is ignored.
     */
    @Override
    public void println(String x) {
        if (x.charAt(0) == '>') {
            VisionManager.notifyEvent101();
        } else if (x.charAt(0) == '<') {
            VisionManager.notifyEvent102();
        }
    }

    /**
     * LAUNCH and JAVA share notifyEvent1. Any type without a case here, such as ENSURE, triggers
     * no notification.
     */
    @Override
    public void onCrash(CrashType ct, String path, Thread crashThread) {
        switch (ct) {
            case NATIVE:
                VisionManager.notifyEvent2();
                break;
            case LAUNCH:
            case JAVA:
                VisionManager.notifyEvent1();
                break;
            case ANR:
                VisionManager.notifyEvent3();
                break;
        }
    }

    @Override
    public void log(String tag, String message) {
        Logger.i(tag, message);
    }

    /**
     * Messages with a throwable are logged at error level, and those without one at info level.
     */
    @Override
    public void log(String tag, String message, Throwable throwable) {
        Logger.e(tag, message, throwable);

    }

    /**
     * Every file is uploaded with the pair's first value as the event name, and it is deleted once
     * the upload callback fires. A file tagged vision_native_memory_leak is also handed to
     * CrashUploader.a before that upload starts.
     */
    @Override
    public void reportFiles(List<Pair<String, File>> list) {
        for (Pair<String, File> item : list) {

            if ("vision_native_memory_leak".equals(item.first)) {
                CrashUploader.a(item.second);
            }
            CrashReporter.uploadFile(item.first, item.second, true);

        }
    }

    @Override
    public void reportData(StackTraceElement[] stackTraceElements, String stack, HashMap<String, String> customJson) {
        CrashReporter.reportStackTrace(stackTraceElements, stack, customJson);
    }


    /**
     * Pairs keys and values by index, so values needs at least keys.length elements. Extra values
     * are ignored, and a repeated key keeps the last value.
     */
    private static HashMap<String, Object> buildParams(String[] keys, Object[] values) {
        HashMap<String, Object> params = new HashMap<>(keys.length);
        for (int i = 0; i < keys.length; ++i) {
            params.put(keys[i], values[i]);
        }
        return params;
    }

    private static boolean isNotDebugMode() {
        return !ConfigGate.isDebugMode();
    }

    /**
     * For a non-main process, returns the text after the first colon, up to any second one, so
     * "com.example.app:push" gives "push". The main process, a null name, or a name without a
     * colon that differs from the package name gives an empty string.
     */
    private static String getProcessName() {
        String processName = r.a(BaseApplication.getInst());

        if (!isMainProcess(processName, BaseApplication.getInst())) {
            if (processName != null && processName.contains(":")) {
                String[] split = processName.split(":");
                return split[1];
            }
        }
        return "";
    }

    /**
     * Returns true only when the name has no colon and equals the package name. A null name is
     * never the main process.
     */
    private static boolean isMainProcess(String processName, Context context) {
        if (processName != null && processName.contains(":")) {
            return false;
        } else {
            return processName != null && processName.equals(context.getPackageName());
        }
    }
}
