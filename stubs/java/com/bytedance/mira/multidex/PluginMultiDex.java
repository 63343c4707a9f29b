// Stand-in for the plug-in framework's MultiDex installer (com.bytedance.mira.multidex.PluginMultiDex).
// The runtimes here load every dex natively, so there is nothing to install.
package com.bytedance.mira.multidex;

import android.content.Context;

public class PluginMultiDex {
    public static void install(Context base) {
    }
}
