// Stand-in for the plug-in framework's event listener (com.bytedance.mira.event.PluginEventListener).
package com.bytedance.mira.event;

public interface PluginEventListener {
    void onPluginEvent(int status, String packageName, int versionCode, long duration, Throwable exception, long timestamp);
}
