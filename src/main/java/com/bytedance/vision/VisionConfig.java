/*
 * Holds the settings VisionManager runs with: the context, a name used in folder names, whether
 * the broadcast receiver is registered, the online flag, the plugins with their parameters, the
 * reporter and the logger. Builder collects these. addPlugin stores each plugin's class loader and
 * after-init task inside its parameter map, where VisionManager reads them back.
 */
package com.bytedance.vision;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VisionConfig {
    private final Context context;
    private final String name;
    private final boolean receiverEnabled;
    private final boolean online;
    private final Map<String, Map<String, Object>> plugins;
    private final VisionReporter handler;
    private final VisionLogger logger;

    /**
     * Used when no reporter is set: reported files are deleted and data is dropped, so cached zips
     * do not pile up.
     */
    private static final VisionReporter defaultHandler = new VisionReporter() {

        @Override
        public void reportFiles(List<Pair<String, File>> files) {
            for (Pair<String, File> pair : files) {
                ZipUtils.deleteRecursively(pair.second);
            }
        }
        @Override
        public void reportData(StackTraceElement[] stackTrace, String name, HashMap<String, String> params) {

        }
    };

    private VisionConfig(Context context, boolean receiverEnabled, String name, Map<String, Map<String, Object>> plugins, VisionReporter handler, VisionLogger logger, boolean online) {
        this.context = context;
        this.receiverEnabled = receiverEnabled;
        // An empty name becomes "main", which then appears in the base folder and plugin folder
        // names.
        this.name = TextUtils.isEmpty(name) ? "main" : name;
        this.plugins = plugins;
        this.handler = handler == null ? defaultHandler : handler;
        this.logger = logger;
        this.online = online;
    }

    public Context getContext() {
        return context;
    }

    public boolean isReceiverEnabled() {
        return receiverEnabled;
    }

    public boolean isOnline() {
        return online;
    }

    public String getName() {
        return name;
    }

    public Map<String, Map<String, Object>> getPlugins() {
        return plugins;
    }

    public VisionReporter getHandler() {
        return handler;
    }

    public VisionLogger getLogger() {
        return logger;
    }

    public static class Builder {
        private Context context;
        private boolean receiverEnabled = false;
        private boolean online = false;
        private String name;
        /**
         * Handed to the built config as is, so plugins added after build also show up in that
         * config.
         */
        private final Map<String, Map<String, Object>> plugins = new HashMap<>();
        private VisionReporter handler;
        private VisionLogger logger;

        public VisionConfig build() {
            return new VisionConfig(context, receiverEnabled, name, plugins, handler, logger, online);
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setReceiverEnabled(boolean enabled) {
            this.receiverEnabled = enabled;
            return this;
        }

        public Builder setOnline(boolean online) {
            this.online = online;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Maps plugin class names to their parameters; a later call with the same key replaces the
         * earlier entry.
         */
        public Builder addPlugin(String key, ClassLoader loader, Map<String, Object> params, Runnable afterInit) {
            if (TextUtils.isEmpty(key)) {
                return this;
            }

            // A key without a dot is taken as a class in this package and gets the package name as
            // its prefix.
            if (!key.contains(".")) {
                key = "com.bytedance.vision." + key;
            }

            if (params == null) {
                params = new HashMap<>();
            }

            if (loader == null) {
                loader = getClass().getClassLoader();
            }

            // The entries are stored under the simple names "ClassLoader" and "Runnable"; the
            // caller's map is written to, so it must be mutable.
            params.put(ClassLoader.class.getSimpleName(), loader);

            params.put(Runnable.class.getSimpleName(), afterInit);

            plugins.put(key, params);
            return this;
        }


        public Builder setHandler(VisionReporter handler) {
            this.handler = handler;
            return this;
        }

        public Builder setLogger(VisionLogger logger) {
            this.logger = logger;
            return this;
        }

    }
}
