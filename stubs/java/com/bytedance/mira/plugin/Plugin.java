// Stand-in for the plug-in framework's plug-in record (com.bytedance.mira.plugin.Plugin).
package com.bytedance.mira.plugin;

public class Plugin {
    public String mPackageName;
    public int mVersionCode;
    private volatile boolean mActive;

    public boolean isActive() {
        return mActive;
    }

    void setActive(boolean active) {
        mActive = active;
    }

    /** No plug-in ships inside the host package here. */
    public boolean isInternalPlugin() {
        return false;
    }
}
