/*
 * Overrides the display density of Resources so layouts scale to a fixed design size: by default
 * the longer screen side maps to 960 units, or the shorter side maps to a given height. The first
 * call records the app's original density values once and registers a configuration callback. The
 * computed density, scaled density and dpi are kept in static fields and written into each
 * Resources passed to tryFixResourcesDensity. On every configuration change the callback writes
 * them again into the application resources and into each tracked activity's resources.
 */
package com.alvabex.android.common.businesslib.common.app.common;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.plugin.core.res.MiraResourcesWrapper;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.commonbase.ActivityStack2;

import java.util.List;

public final class DensityCompat {

    private static final String TAG = "DensityCompat";

    /**
     * Baseline dpi that turns a density factor into densityDpi; a density of 2.0 gives 320.
     */
    private static final int DENSITY_DEFAULT = 160;

    public static final float DEFAULT_WIDTH = 960.0f;
    public static final float DEFAULT_HEIGHT = 540.0f;

    /**
     * Original values read once from the application resources; a stored dpi above zero marks them
     * as recorded.
     */
    private static float sNoncompatDensity;

    /**
     * Computed override values; they stay zero until a valid density is computed, and
     * tryFixResourcesDensity does nothing while any of them is not positive.
     */
    private static float sCompactDensity;

    private static float sCompatScaledDensity;
    /**
     * Package-visible, and refreshed by the configuration callback whenever the new font scale is
     * positive.
     */
    static float sNoncompatScaledDensity;
    private static int sNoncompatDensityDpi;
    private static int sCompactDensityDpi;

    public static void setCustomDensityCompatWidth(Resources resources, float defaultWidth) {
        if (Logger.debug()) {
            Logger.d(TAG, "setCustomDensityCompatWidth: defaultWidth = " + defaultWidth);
        }
        // A height of -1 selects the width branch in setCustomDensityInner.
        setCustomDensityInner(resources, defaultWidth, -1.0f);
    }

    public static void setCustomDensityCompatHeight(Resources resources, float defaultHeight) {
        if (Logger.debug()) {
            Logger.d(TAG, "setCustomDensityCompatHeight: defaultHeight = " + defaultHeight);
        }
        setCustomDensityInner(resources, -1.0f, defaultHeight);
    }

    private static void setCustomDensityInner(Resources resources, float defaultWidth,
                                              float defaultHeight) {
        if (!isEnabled()) {
            if (Logger.debug()) {
                Logger.d(TAG, "setCustomDensity: feature is disabled.");
            }
            return;
        }
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        if (metrics == null) {
            return;
        }

        // Captures the originals before any override exists, since the override fields are
        // assigned only further down.
        recordNoncompatDensity();
        float targetDensity;
        // A positive height takes precedence: density is the shorter side divided by the height.
        // Otherwise density is the longer side divided by the width, and 960 is used when the
        // width is not positive. Example: 1920x1080 with width 960 gives 2.0.
        if (defaultHeight > 0) {
            int min = Math.min(metrics.heightPixels, metrics.widthPixels);
            targetDensity = min / defaultHeight;
        } else {
            int max = Math.max(metrics.heightPixels, metrics.widthPixels);
            targetDensity = max
                    / (defaultWidth > 0 ? defaultWidth : DEFAULT_WIDTH);
        }
        // Truncates to two decimals, so 1366/960 = 1.4229 becomes 1.42.
        targetDensity = ((int) Math.floor(targetDensity * 100f)) / 100f;
        getNoncompatDensity();
        // Scaled density is set equal to density, so the user's font scale is not applied to text
        // while the override is in effect.
        final float targetScaledDensity = targetDensity;
        // A zero-sized display, or a ratio that truncates to 0, returns here and leaves any
        // earlier override in place.
        if (targetDensity <= 0) {
            if (Logger.debug()) {
                Logger.d(TAG, "setCustomDensity: invalid target density = " + targetDensity);
            }
            return;
        }
        // Example: 1.42 * 160 = 227.2, which the cast truncates to 227.
        final int targetDensityDpi = (int) (DENSITY_DEFAULT * targetDensity);

        sCompactDensity = targetDensity;
        sCompatScaledDensity = targetScaledDensity;
        sCompactDensityDpi = targetDensityDpi;

        // Only the Resources passed in are changed here; other Resources get the values when
        // tryFixResourcesDensity is called on them.
        tryFixResourcesDensity(resources);

        Logger.d(TAG, "setCustomDensity: density = " + targetDensity + ", scaledDensity = " + targetScaledDensity + ", densityDpi = " + targetDensityDpi + ", resources = " + resources);
    }

    private static void recordNoncompatDensity() {
        // Once a positive dpi has been stored, later calls return at once, which keeps the
        // callback from being registered again.
        if (sNoncompatDensityDpi > 0) {
            return;
        }
        final DisplayMetrics metrics = BaseApplication.getInst().getResources().getDisplayMetrics();
        if (metrics == null) {
            return;
        }
        sNoncompatDensity = metrics.density;
        sNoncompatScaledDensity = metrics.scaledDensity;
        sNoncompatDensityDpi = metrics.densityDpi;
        BaseApplication.getInst().registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // A positive font scale refreshes the stored original scaled density from the
                // application resources.
                if (newConfig != null && newConfig.fontScale > 0) {
                    sNoncompatScaledDensity = BaseApplication.getInst().getResources().getDisplayMetrics().scaledDensity;
                    if (Logger.debug()) {
                        Logger.d(TAG, "onConfigurationChanged: sNoncompatScaledDensity = " + sNoncompatScaledDensity);
                    }
                }
                // Writes the override into the application resources first, then into each tracked
                // activity whose Resources is a different instance, so a shared object is not
                // written twice.
                Resources appResources = BaseApplication.getInst().getResources();
                tryFixResourcesDensity(appResources);

                List<Activity> activities = ActivityStack2.getActivityList();
                for (int i = 0; i <= activities.size() - 1; i++) {
                    Activity activity = activities.get(i);
                    if (activity != null && activity.getResources() != appResources) {
                        tryFixResourcesDensity(activity.getResources());
                    }
                }
            }

            @Override
            public void onLowMemory() {

            }
        });
    }

    public static int getNoncompatDensityDpi() {
        recordNoncompatDensity();
        return sNoncompatDensityDpi;
    }
    public static float getNoncompatDensity() {
        recordNoncompatDensity();
        return sNoncompatDensity;
    }

    public static float getCompatDensity() {
        return sCompactDensity;
    }

    /**
     * Rounds half up using the override density: 10 dp at 1.42 gives 14.2 + 0.5 = 14.7, which
     * truncates to 14. Before any override is computed the density is 0, so every value maps to 0.
     */
    public static int dp2px(int dpValue) {
        if (dpValue == 0) return 0;
        return (int) (sCompactDensity * dpValue + 0.5f);
    }


    /**
     * Expects a non-null Resources. For a MiraResourcesWrapper, the metrics returned by
     * getSuperDisplayMetrics are also written, in addition to the normal display metrics.
     */
    public static void tryFixResourcesDensity(Resources resources) {
        if (sCompactDensity <= 0
                || sCompatScaledDensity <= 0
                || sCompactDensityDpi <= 0) {
            return;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (metrics != null) {
            metrics.density = sCompactDensity;
            metrics.scaledDensity = sCompatScaledDensity;
            metrics.densityDpi = sCompactDensityDpi;
        }
        if (resources instanceof MiraResourcesWrapper) {
            metrics = ((MiraResourcesWrapper)resources).getSuperDisplayMetrics();
            if (metrics != null) {
                metrics.density = sCompactDensity;
                metrics.scaledDensity = sCompatScaledDensity;
                metrics.densityDpi = sCompactDensityDpi;
            }
        }
    }

    /**
     * Returns true unconditionally, so the enabled checks in this class and in CommonService
     * always pass.
     */
    public static boolean isEnabled() {
        return true;
    }
}
