// Stand-in for the plug-in download SDK's phase listener (com.bytedance.morpheus.mira.d.d, obfuscated):
// 11000 when a package is downloaded, 21000 when it is installed.
package com.bytedance.morpheus.mira.d;

public interface d {
    void a(String packageName, int phase);
}
