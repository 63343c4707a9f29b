/*
 * Helpers for the plug-in tests. waitFor polls a condition while it drains the Robolectric main
 * looper. putPackage writes package bytes into the plug-in download folder. setDeviceId puts a
 * device id into AppLog's static field, and BaseReceiver counts broadcasts in one static field.
 */
package com.alvabex.android.common.businesslib.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.mira.helper.PluginDirHelper;
import com.ss.android.common.applog.AppLog;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the plug-in tests. */
public class PluginsTestSupport {
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s from now; once it is past, the assert below fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the main-looper tasks due now, so work posted by the code under test can make
            // the condition true; the sleep then gives background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more pass, so main-thread work queued just as the condition turned true has run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a package into the plug-in download folder. */
    public static File putPackage(String name, byte[] apk) throws Exception {
        File file = new File(PluginDirHelper.getDownloadDir(), name);
        // FileOutputStream truncates an existing file of that name, so a package of the same name
        // is replaced, not appended to.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk);
        }
        return file;
    }

    public static void setDeviceId(String did) {
        ReflectionHelpers.setStaticField(AppLog.class, "sServerDeviceId", did);
    }

    /** A receiver a base plug-in declares; counts what it receives. */
    public static class BaseReceiver extends BroadcastReceiver {
        /**
         * Static, so it totals what every instance receives; nothing in this class resets it.
         */
        public static volatile int received;

        @Override
        public void onReceive(Context context, Intent intent) {
            received++;
        }
    }
}
