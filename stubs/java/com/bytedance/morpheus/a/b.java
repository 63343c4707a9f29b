// Stand-in for the plug-in download SDK's state listener (com.bytedance.morpheus.a.b, obfuscated).
package com.bytedance.morpheus.a;

public interface b {
    void a(com.bytedance.morpheus.a.a state);
}
