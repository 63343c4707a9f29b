/*
 * Hands out the shared background HandlerThread and its Handler from BackgroundThreads, so callers
 * here need no direct dependency on that class.
 */
package com.alvabex.hostcommon.proxy.common.thread;

import android.os.Handler;
import android.os.HandlerThread;

import com.alvabex.android.common.commonbase.thread.BackgroundThreads;

public class HandlerThreadProxyUtils {

    public static HandlerThread getHandlerThread() {
        return BackgroundThreads.getHandlerThread();
    }

    public static Handler getBackgroundHandler() {
        return BackgroundThreads.getBackgroundHandler();
    }
}
