// Stand-in for the plug-in framework's event bus (com.bytedance.mira.event.PluginEventManager). The
// stand-in manager reports install failures as 12001 and load failures as 22001.
package com.bytedance.mira.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginEventManager {
    public static final int INSTALL_FAILED = 12001;
    public static final int LOAD_FAILED = 22001;
    private static final PluginEventManager sInstance = new PluginEventManager();
    private final List<PluginEventListener> mListeners = new CopyOnWriteArrayList<>();

    public static PluginEventManager getInstance() {
        return sInstance;
    }

    public void addPluginEventListener(PluginEventListener listener) {
        mListeners.add(listener);
    }

    public void notifyEvent(int status, String packageName, int versionCode, long duration, Throwable exception) {
        for (PluginEventListener listener : mListeners) {
            listener.onPluginEvent(status, packageName, versionCode, duration, exception, System.currentTimeMillis());
        }
    }
}
