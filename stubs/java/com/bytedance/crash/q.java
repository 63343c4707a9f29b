// Stand-in for the crash SDK's readiness check (com.bytedance.crash.q). The stand-in is always ready.
package com.bytedance.crash;

public final class q {
    public static boolean e() {
        return true;
    }
}
