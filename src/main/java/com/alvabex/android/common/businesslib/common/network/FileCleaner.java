/*
 * Deletes depth first: each directory's contents go before the directory itself, because
 * File.delete removes only empty directories.
 */
package com.alvabex.android.common.businesslib.common.network;

import java.io.File;

/**
 * Deletes a file or a directory with all it holds; a missing path is fine.
 */
public class FileCleaner {
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        // listFiles gives null on an I/O error; then only the delete of this path is tried.
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
