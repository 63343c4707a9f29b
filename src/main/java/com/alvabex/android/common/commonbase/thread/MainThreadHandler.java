/*
 * Creates the handler lazily on the main looper, which any thread can obtain. The application
 * getters delegate to BaseApplication.getInst().
 */
package com.alvabex.android.common.commonbase.thread;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;

/**
 * The one main-thread handler of the app, and the application it runs in. get(), getHandler()
 * and getMainHandler() are the same handler.
 */
public class MainThreadHandler {
    /**
     * Volatile for the double-checked locking in get().
     */
    private static volatile Handler sHandler;

    public static Handler get() {
        if (sHandler == null) {
            synchronized (MainThreadHandler.class) {
                if (sHandler == null) {
                    // Bound to the main looper, so posts run on the main thread whichever thread
                    // first called get().
                    sHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sHandler;
    }

    public static Handler getHandler() {
        return get();
    }

    public static Handler getMainHandler() {
        return get();
    }

    public static Application getApplication() {
        // getApplication and getAppContext return the same object.
        return BaseApplication.getInst();
    }

    public static Context getAppContext() {
        return BaseApplication.getInst();
    }
}
