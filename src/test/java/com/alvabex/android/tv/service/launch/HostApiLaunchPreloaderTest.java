/*
 * Tests the launch preloader singleton that app start has already set loading in the background.
 * The tests poll its drawable cache until the load fills it, then check three things: a cache hit
 * returns the same object, clearing forces a fresh load through a context, and the skip-splash
 * setting leaves the cache empty. Because settings are changed here, the AppSettings singleton is
 * dropped by reflection after each test.
 */
package com.alvabex.android.tv.service.launch;

import android.graphics.drawable.Drawable;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class HostApiLaunchPreloaderTest {
    @After
    public void resetSettings() throws Exception {
        // AppSettings is a process-wide singleton; the next app start reads fresh preferences
        java.lang.reflect.Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Resource id that both tests poll. Calls with a null context only read the cache: after
     * clearCache they return null.
     */
    private static final int LAUNCH_DRAWABLE = 0x7f020096;

    /**
     * Polls up to 250 times at 20 ms, about 5 s, and returns the cached drawable, or null if none
     * appeared in that time.
     */
    private static Drawable awaitCached(LaunchPreloader preloader) throws InterruptedException {
        for (int i = 0; i < 250 && preloader.getDrawable2(null, LAUNCH_DRAWABLE) == null; i++) {
            Thread.sleep(20);
        }
        return preloader.getDrawable2(null, LAUNCH_DRAWABLE);
    }

    @Test
    public void preloadsDrawableAndClassesInBackground() throws Exception {
        LaunchPreloader preloader = LaunchPreloader.Companion.getInstance();
        // the app start already ran preloadInBackground in the main process
        Drawable cached = awaitCached(preloader);
        assertNotNull(cached);
        assertSame(cached, preloader.getDrawable2(BaseApplication.getInst(), LAUNCH_DRAWABLE));

        preloader.clearCache();
        assertNull(preloader.getDrawable2(null, LAUNCH_DRAWABLE));
        // With a context the preloader loads a new instance and stores it, so the next
        // null-context read returns that same object.
        Drawable loaded = preloader.getDrawable2(BaseApplication.getInst(), LAUNCH_DRAWABLE);
        assertNotSame(cached, loaded);
        assertSame(loaded, preloader.getDrawable2(null, LAUNCH_DRAWABLE));

        // a class name missing from kotlin-stdlib (kotlin.random.Random$Companion) no longer ends the preload
        preloader.preloadClasses();
    }

    @Test
    public void skipSplashLoadingLeavesDrawablesToDemand() throws Exception {
        LaunchPreloader preloader = LaunchPreloader.Companion.getInstance();
        // let the app start's own preload settle, then start from an empty cache
        for (int i = 0; i < 10 && awaitCached(preloader) != null; i++) {
            preloader.clearCache();
            Thread.sleep(300);
        }
        AppSettings.getInstance().skipSplashLoading.set(1);
        preloader.preloadInBackground(BaseApplication.getInst());
        // A fixed 500 ms wait gives any background load time to run before the empty cache is
        // asserted.
        Thread.sleep(500);
        assertNull(preloader.getDrawable2(null, LAUNCH_DRAWABLE));
    }
}
