// Stand-in for the plug-in framework's plug-in class loader (com.bytedance.mira.core.PluginClassLoader).
// The plug-ins' stand-in classes are on the host class path, so it loads through its parent.
package com.bytedance.mira.core;

public class PluginClassLoader extends ClassLoader {
    private final String packageName;

    public PluginClassLoader(String packageName, ClassLoader parent) {
        super(parent);
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
