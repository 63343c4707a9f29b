/*
 * Registers one process-wide memory callback that empties Fresco's in-memory image caches when
 * memory runs short. The synchronized flag turns repeated init calls into no-ops.
 */
package com.alvabex.android.common.businesslib.common.app;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Memory optimisation: when the system asks the app to trim memory, the decoded images in
 * Fresco's memory caches are let go.
 */
public class DrawableHelper {

    private static boolean sInited;

    public static synchronized void init() {
        if (sInited) {
            return;
        }
        sInited = true;
        BaseApplication.getInst().registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // RUNNING_LOW is 10, so every trim level passes except RUNNING_MODERATE (5). For
                // example, UI_HIDDEN (20) and COMPLETE (80) both clear the caches.
                if (level >= TRIM_MEMORY_RUNNING_LOW) {
                    clearImageMemory();
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                clearImageMemory();
            }
        });
    }

    static void clearImageMemory() {
        // A trim that arrives before Fresco is set up does nothing.
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }
}
