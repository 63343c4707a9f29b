package com.obnotix.helper;

import com.bytedance.crash.j.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Crash reporting is started by the app's launch (UpdateLauncher.initServices). */
@RunWith(RobolectricTestRunner.class)
public class CrashHelperTest {

    @Test
    public void theBootedAppHasStartedTheCrashSdk() {
        assertTrue(b.isStarted());
    }
}
