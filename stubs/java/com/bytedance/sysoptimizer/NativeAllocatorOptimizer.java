// Stand-in for the native thread-stack optimizer (com.bytedance.sysoptimizer.NativeAllocatorOptimizer).
// Plain: the native part can't be had; the call is kept and logged.
package com.bytedance.sysoptimizer;

import android.content.Context;
import android.util.Log;

public final class NativeAllocatorOptimizer {
    private static volatile int sShrinkSize;

    public static void doShrinkNativeThread(Context context, int size) {
        sShrinkSize = size;
        Log.d("NativeAllocator", "shrink native thread stack to " + size);
    }

    public static int getShrinkSize() {
        return sShrinkSize;
    }
}
