// Stand-in for godzilla's pthread stack-size hook plug-in (com.bytedance.platform.godzilla.sysopt.a).
package com.bytedance.platform.godzilla.sysopt;

public final class a {
    public final int stackSize;

    public a(int stackSize) {
        this.stackSize = stackSize;
    }
}
