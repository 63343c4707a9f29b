/*
 * Exposes device storage locations as path strings, read from the Android Environment API on every
 * call.
 */
package com.alvabex.storage.file;

import android.os.Environment;

/**
 * Paths of the device's storage.
 */
public final class EnvironmentUtils {

    private EnvironmentUtils() {
    }

    /**
     * The root of the shared external storage.
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
