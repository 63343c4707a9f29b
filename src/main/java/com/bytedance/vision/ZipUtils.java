/*
 * Formats timestamps, walks a directory tree to find directories holding plain files while
 * deleting earlier .vision.zip archives, deletes files recursively, and packs files and directory
 * trees into one zip archive. zipFiles drives packing: addToZip branches on each resource,
 * addDirectory recurses with the directory name appended to the entry path, and addFile streams
 * bytes into one entry. Every I/O failure is swallowed, so callers get no signal about a partly
 * written archive.
 */
package com.bytedance.vision;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ZipUtils {

    /**
     * Fields run from year down to second, joined by underscores, each zero-padded to a fixed
     * width.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINESE);

    static String currentTimestamp() {
        return formatTimestamp(System.currentTimeMillis());
    }

    static String formatTimestamp(long timestamp) {
        return timestampFormat.format(new Date(timestamp));
    }

    static boolean ensureDirectory(File dir) {
        // A null dir gives false, and so does a regular file at that path, because mkdirs fails
        // there.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    static void collectZipFiles(File root, ArrayList<File> files) {
        // Creates root if it is missing, and a newly made directory has no children, so nothing is
        // added.
        if (!ensureDirectory(root)) {
            return;
        }
        File[] children = root.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectZipFiles(child, files);
                continue;
            }
            if (child.getName().endsWith(".vision.zip")) {
                // Earlier archives are deleted rather than collected, so they are not packed
                // again.
                child.delete();
                continue;
            }
            // the directory itself is recorded as soon as it holds any other file
            files.add(root);
            // Returning stops the scan, so siblings listed after the first plain file, including
            // subdirectories and .vision.zip files, are not visited, and listFiles gives no
            // guaranteed order.
            return;
        }
    }

    /**
     * Deletes files depth-first but leaves every directory in place, resource itself included, and
     * a directory whose listing fails is skipped.
     */
    static void deleteRecursively(File resource) {
        if (!resource.exists()) {
            return;
        }
        if (resource.isDirectory()) {
            File[] files = resource.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                deleteRecursively(file);
            }
        } else {
            resource.delete();
        }
    }

    /**
     * Overwrites zipFile and skips resources that don't exist; each top-level directory becomes an
     * entry prefix named after itself, while top-level files sit at the archive root.
     */
    static void zipFiles(File zipFile, File... resources) {
        FileOutputStream outputStream = null;
        CheckedOutputStream checkedStream = null;
        ZipOutputStream zipOutputStream = null;
        try {
            outputStream = new FileOutputStream(zipFile);
            checkedStream = new CheckedOutputStream(outputStream, new CRC32());
            zipOutputStream = new ZipOutputStream(checkedStream);
            for (File resource : resources) {
                if (resource.exists()) {
                    addToZip(resource, zipOutputStream, "");
                }
            }
        } catch (Throwable ignore) {
        } finally {
            // Closing the zip stream first writes the archive's central directory; the later
            // closes hit streams already closed through it.
            closeQuietly(zipOutputStream);
            closeQuietly(checkedStream);
            closeQuietly(outputStream);
        }
    }

    private static void addToZip(File resource, ZipOutputStream zipOutputStream, String path) {
        if (resource.isDirectory()) {
            // Example: directory logs holding a.txt, reached with path "", gives entry logs/a.txt,
            // since on Android File.separator is a slash.
            addDirectory(resource, zipOutputStream, path + resource.getName() + File.separator);
        } else {
            addFile(resource, zipOutputStream, path);
        }
    }

    private static void addDirectory(File directory, ZipOutputStream zipOutputStream, String path) {
        if (!directory.exists()) {
            return;
        }
        File[] resources = directory.listFiles();
        for (File resource : resources) {
            addToZip(resource, zipOutputStream, path);
        }
    }

    private static void addFile(File resource, ZipOutputStream zipOutputStream, String path) {
        if (!resource.exists()) {
            return;
        }
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            fileInputStream = new FileInputStream(resource);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            ZipEntry entry = new ZipEntry(path + resource.getName());
            // putNextEntry closes any entry still open, so each file ends the previous file's
            // entry.
            zipOutputStream.putNextEntry(entry);
            final int buffSize = 8192;
            byte[] buffer = new byte[buffSize];
            int size = 0;
            // Copies in 8192-byte chunks until read returns -1; a read failure leaves a truncated
            // entry and the walk carries on with the next file.
            while ((size = bufferedInputStream.read(buffer, 0, buffer.length)) != -1) {
                zipOutputStream.write(buffer, 0, size);
            }
        } catch (Throwable ignore) {
        } finally {
            closeQuietly(bufferedInputStream);
            closeQuietly(fileInputStream);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable throwable) {
            }
        }
    }

}
