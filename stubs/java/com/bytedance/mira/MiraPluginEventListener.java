// Stand-in for the plug-in framework's install/load listener (com.bytedance.mira.MiraPluginEventListener).
package com.bytedance.mira;

public interface MiraPluginEventListener {
    void onPluginInstallResult(String packageName, boolean success);

    void onPluginLoaded(String packageName);
}
