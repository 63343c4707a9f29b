/*
 * Static helpers for the file system.
 */
package com.alvabex.storage.file;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes everything inside the directory, sub-directories included; the directory itself
     * stays.
     */
    public static void deleteFiles(File dir) {
        if (dir == null) {
            return;
        }
        // listFiles returns null when dir is not a readable directory, so that case does nothing.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Emptied first because delete fails on a non-empty directory; failed deletes are
                // ignored.
                deleteFiles(file);
            }
            file.delete();
        }
    }
}
