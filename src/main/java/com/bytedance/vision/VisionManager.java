/*
 * Runs one set of vision plugins for the app. init builds a single instance from a VisionConfig,
 * creates the base folder, registers the broadcast receiver when enabled, queues cached plugin
 * folders for reporting and loads each configured plugin through ReflectivePlugin. Plugins get an
 * IVisionHandle that routes folders, parameters, reports and compression back to the config and
 * ZipUtils. The notify methods and VisionBroadcastReceiver then deliver events and data to the
 * loaded plugins, and background work runs on one shared HandlerThread made on first use.
 */
package com.bytedance.vision;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VisionManager {
    final VisionConfig config;
    /**
     * Copy-on-write because delayed plugin inits add to it while events may be walking it on other
     * threads.
     */
    final CopyOnWriteArrayList<ReflectivePlugin> plugins;
    final IVisionHandle visionHandle;

    private final File baseDir;
    private static Looper taskLooper;

    /**
     * Set once by init and never cleared; all static entry points do nothing while it is null.
     */
    private static volatile VisionManager instance;

    /**
     * Only the first call with a context and at least one plugin takes effect; later calls and
     * incomplete configs are ignored.
     */
    public static synchronized void init(VisionConfig config) {
        if (instance != null) {
            return;
        }
        if (config == null || config.getContext() == null || config.getPlugins() == null || config.getPlugins().isEmpty()) {
            return;
        }
        // instance is set before initialize, so logError already works while plugins load.
        instance = new VisionManager(config);
        instance.initialize();
    }

    public static void notifyEvent101() {
        if (instance == null) {
            return;
        }
        instance.dispatchEvent(101);
    }

    public static void notifyEvent102() {
        if (instance == null) {
            return;
        }
        instance.dispatchEvent(102);
    }

    public static void notifyEvent1() {
        if (instance == null) {
            return;
        }
        instance.dispatchEvent(1);
    }

    public static void notifyEvent2() {
        if (instance == null) {
            return;
        }
        instance.dispatchEvent(2);
    }

    public static void notifyEvent3() {
        if (instance == null) {
            return;
        }
        instance.dispatchEvent(3);
    }

    public static void onBroadcastReceived(String key, String data) {
        if (instance == null) {
            return;
        }
        instance.dispatchToPlugins(key, data);
    }


    private VisionManager(VisionConfig config) {
        this.config = config;

        // One folder per config name in external storage; if it cannot be made, initialize stops
        // before doing anything.
        baseDir = config.getContext().getExternalFilesDir("vision_" + config.getName());

        plugins = new CopyOnWriteArrayList<>();

        visionHandle = new IVisionHandle() {
            @Override
            public Context getContext() {
                return config.getContext();
            }

            @Override
            public File getBaseDir(String name) {
                return getPluginDir(name);
            }

            @Override
            public Looper getTaskLooper() {
                return obtainTaskLooper();
            }

            @Override
            public boolean isOnline() {
                return config.isOnline();
            }

            @Override
            public Map<String, Object> getParams(String pluginKey) {
                // Returns the map built by addPlugin, whose ClassLoader entry initPlugins has
                // already replaced.
                return config.getPlugins().get(pluginKey);
            }

            @Override
            public void reportFile(String name, File file) {
                List<Pair<String, File>> files = new ArrayList<>();
                files.add(Pair.create(name, file));
                config.getHandler().reportFiles(files);
            }

            @Override
            public void reportData(StackTraceElement[] stackTrace, String name, HashMap<String, String> params) {
                config.getHandler().reportData(stackTrace, name, params);
            }

            @Override
            public void compressFile(File zip, File... files) {
                ZipUtils.zipFiles(zip, files);
            }
        };
    }

    private void initialize() {
        if (!ZipUtils.ensureDirectory(baseDir)) {
            return;
        }
        registerBroadcast();

        reportCachedFiles();

        initPlugins();
    }

    /**
     * Synchronized because it runs both during init and on event 3.
     */
    private synchronized void reportCachedFiles() {
        if (config.getHandler() == null) {
            return;
        }

        final ArrayList<File> files = new ArrayList<>();
        ZipUtils.collectZipFiles(baseDir, files);
        if (files.isEmpty()) {
            return;
        }

        // Zipping and reporting run on the task thread, not on the caller's.
        final Handler handler = new Handler(obtainTaskLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Pair<String, File>> zipFiles = new ArrayList<>();
                for (File file : files) {
                    // Folders from getPluginDir are named key_name, so with name "main" the folder
                    // "foo_main" is reported as "foo" with the file foo_main.vision.zip; the
                    // folder is deleted whether or not the zip was made.
                    String name = file.getName().replace("_" + config.getName(), "");
                    File zip = new File(file.getParent(), file.getName() + ".vision.zip");
                    ZipUtils.zipFiles(zip, file);
                    ZipUtils.deleteRecursively(file);
                    if (!zip.exists()) {
                        continue;
                    }
                    zipFiles.add(Pair.create(name, zip));
                }

                // Reports are held back 5 s after zipping, on the same task thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        config.getHandler().reportFiles(zipFiles);
                    }
                }, 5000);
            }
        });
    }

    private void initPlugins() {
        final Handler handler;
        // Delayed inits run on the main thread when init was called there, and on the task thread
        // otherwise.
        final boolean mainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (mainThread) {
            handler = new Handler(Looper.getMainLooper());
        } else {
            handler = new Handler(obtainTaskLooper());
        }

        for (final Map.Entry<String, Map<String, Object>> entry : config.getPlugins().entrySet()) {
            final String pluginName = entry.getKey();
            ClassLoader pluginLoader = (ClassLoader) entry.getValue().get(ClassLoader.class.getSimpleName());
            final Runnable afterInit = (Runnable) entry.getValue().get(Runnable.class.getSimpleName());
            // The plugin's own loader is read first, then the entry is replaced with this class's
            // loader, so getParams later hands plugins that one.
            entry.getValue().put(ClassLoader.class.getSimpleName(), getClass().getClassLoader());
            final ReflectivePlugin plugin = new ReflectivePlugin(pluginName, pluginLoader);
            if (!plugin.isLoaded()) {
                logError("plugin: " + pluginName + " init failed", plugin.getLoadError());
                continue;
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Added before onInit, so events sent during onInit already reach the plugin.
                    plugins.add(plugin);
                    plugin.onInit(visionHandle);
                    if (afterInit != null) {
                        afterInit.run();
                    }
                    logInfo("plugin: " + pluginName + " init success");
                }
            };
            // A delay of 0 or less, including a failed delay call, initializes the plugin at once
            // on the current thread.
            if (plugin.delay() <= 0) {
                runnable.run();
            } else {
                handler.postDelayed(runnable, plugin.delay());
            }
        }
    }

    private void registerBroadcast() {
        if (!config.isReceiverEnabled()) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bytedance.vision.ACTION_V");
        // Passing the task handler makes the receiver run on the task thread.
        config.getContext().registerReceiver(new VisionBroadcastReceiver(), intentFilter, null, new Handler(obtainTaskLooper()));
    }

    File getPluginDir(String pluginKey) {
        // An empty key uses the "unknown" folder; if the folder cannot be made, baseDir is
        // returned instead.
        pluginKey = TextUtils.isEmpty(pluginKey) ? "unknown" : pluginKey;
        File file = new File(baseDir, pluginKey + "_" + config.getName() + File.separator);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return baseDir;
            }
        }
        return file;
    }

    /**
     * taskLooper is static, so every instance shares one thread, started the first time it is
     * needed.
     */
    synchronized Looper obtainTaskLooper() {
        if (taskLooper == null) {
            HandlerThread handlerThread = new HandlerThread("vision-task-thread");
            handlerThread.start();
            taskLooper = handlerThread.getLooper();
        }
        return taskLooper;
    }


    private void dispatchEvent(int event) {
        String time = "";
        // Events 101 and 102 get an empty timestamp; all others get ZipUtils.currentTimestamp().
        if (event != 101 && event != 102) {
            time = ZipUtils.currentTimestamp();
        }
        for (VisionPlugin plugin : plugins) {
            plugin.onEvent(event, time);
        }
        // Event 3 also reports any plugin folders left since the last report.
        if (event == 3) {
            reportCachedFiles();
        }
    }

    /**
     * An empty key sends the data to every plugin; otherwise only the first plugin whose key
     * matches gets it.
     */
    private void dispatchToPlugins(String key, String data) {
        boolean empty = TextUtils.isEmpty(key);
        for (VisionPlugin plugin : plugins) {
            if (empty) {
                plugin.onReceive(data);
            } else if (key.equals(plugin.key())) {
                plugin.onReceive(data);
                break;
            }
        }
    }

    /**
     * Writes only when the instance exists and a logger is set.
     */
    static void logInfo(String message) {
        if (instance == null) {
            return;
        }
        if (instance.config.getLogger() != null) {
            instance.config.getLogger().log("VISION", message);
        } else if (instance.config.isReceiverEnabled()) {
        }
    }

    static void logError(String message, Throwable throwable) {
        if (instance == null) {
            return;
        }
        if (instance.config.getLogger() != null) {
            instance.config.getLogger().log("VISION", message, throwable);
        } else if (instance.config.isReceiverEnabled()) {
        }
    }
}
