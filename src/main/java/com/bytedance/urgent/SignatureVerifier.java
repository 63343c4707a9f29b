/*
 * Checks that a patch archive carries the same signing certificates as the running package, and
 * computes a lowercase MD5 hex digest of a file. verifySignature reads the package's signatures,
 * finds the first .dex entry in the archive, reads that entry to its end so its certificates
 * become available, and compares them in order with the package signatures. The helpers report
 * failure by returning null or false instead of throwing, and streams and archives are closed
 * quietly in finally blocks.
 */
package com.bytedance.urgent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.alvabex.android.tv.hook.PrivacyApiHookHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SignatureVerifier {
    /**
     * Lookup table for one hex digit per 4-bit value, so index 0 to 15 maps to lowercase '0' to
     * 'f'.
     */
    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        return toHex(bytes, 0, bytes.length);
    }

    private static String toHex(byte[] bytes, int offset, int byteCount) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        // Rejects a negative offset or a range running past the array end; a byteCount of zero
        // gives an empty string.
        if (offset < 0 || offset + byteCount > bytes.length) {
            throw new IndexOutOfBoundsException();
        }

        // Each byte becomes two characters, high nibble first.
        char[] hexChars = new char[byteCount * 2];
        int idx = 0;

        for (int i = 0; i < byteCount; i++) {
            // Masking with 0xff turns a negative byte into 0 to 255 first; for example, byte -89
            // becomes 167, which gives HEX_CHARS[10] and HEX_CHARS[7], that is "a7".
            int byteValue = bytes[i + offset] & 0xff;
            hexChars[idx++] = HEX_CHARS[byteValue >> 4];
            hexChars[idx++] = HEX_CHARS[byteValue & 0x0f];
        }
        return com.alvabex.jupiter.SafeStringDecoder.decodeChars(hexChars, 0, hexChars.length);
    }

    /**
     * Streams the file through MD5 in 8192-byte chunks and returns the 32-character hex digest, or
     * null if the file can't be opened or read.
     */
    static String fileMd5(File file) {
        FileInputStream is = null;
        try {
            final MessageDigest digester = MessageDigest.getInstance("MD5");
            if (digester == null) {
                return null;
            }
            is = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Stops on the first read that returns zero or less, which is -1 at end of stream.
            while ((read = is.read(buffer, 0, buffer.length)) > 0) {
                digester.update(buffer, 0, read);
            }
            is.close();
            return toHex(digester.digest());
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * 以获取包的签名信息的方式校验文件
     */
    static boolean verifySignature(Context context, File patchFile) {
        // Returns true only when the first .dex entry's certificate list has the same length as
        // the package's signatures and each pair, by position, has identical encoded bytes. A
        // missing package info, no signatures, no .dex entry, no certificates or any exception all
        // give false.
        PackageManager pm = context.getPackageManager();
        Signature[] signatures;
        JarFile jarFile = null;
        try {
            signatures = getPackageInfoSafe(pm, context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return false;
            }

            jarFile = new JarFile(patchFile);
            JarEntry jarEntry = findDexEntry(jarFile);
            if (jarEntry == null) {
                return false;
            }
            Certificate[] certificates = getCertificates(jarFile, jarEntry);
            // The count must match exactly, so an archive signed by a subset or a superset of the
            // package's signers fails.
            if (certificates == null || certificates.length != signatures.length) {
                return false;
            }
            for (int i = 0; i < signatures.length; i++) {
                if (!Arrays.equals(signatures[i].toByteArray(), certificates[i].getEncoded())) {
                    return false;
                }
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        } finally {
            closeQuietly(jarFile);
        }
    }

    /**
     * Returns the first entry in archive order whose name ends with ".dex" (case-sensitive), or
     * null if there is none.
     */
    private static JarEntry findDexEntry(JarFile jarFile) {
        Enumeration<JarEntry> entryEnumeration = jarFile.entries();
        while (entryEnumeration.hasMoreElements()) {
            JarEntry jarEntry = entryEnumeration.nextElement();
            if (jarEntry.getName().endsWith(".dex")) {
                return jarEntry;
            }
        }
        return null;
    }

    /**
     * Returns null if opening or reading the entry fails, or if the entry carries no certificates.
     */
    private static Certificate[] getCertificates(JarFile jarFile, JarEntry sampleEntry) {
        InputStream is = null;
        try {
            is = jarFile.getInputStream(sampleEntry);
            byte[] buffer = new byte[1024];
            // 读完整个条目后才能取得证书
            while (is.read(buffer) > 0) {
            }
            is.close();
            return sampleEntry.getCertificates();
        } catch (Throwable ignored) {
        } finally {
            closeQuietly(is);
        }
        return null;
    }

    /**
     * Swallows any error from close so cleanup in finally blocks cannot replace the method's
     * result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    private static PackageInfo getPackageInfoSafe(PackageManager packageManager, String packageName, int flag)
            throws PackageManager.NameNotFoundException {
        // When the helper reports that privacy is not granted and the package is on its blacklist,
        // the query is skipped and null is returned. In verifySignature, reading .signatures from
        // that null then throws, and the catch turns it into false.
        if (!PrivacyApiHookHelper.isPrivacyOk() && PrivacyApiHookHelper.blackPackage.contains(packageName)) {
            PrivacyApiHookHelper.uploadException();
            return null;
        } else {
            return packageManager.getPackageInfo(packageName, flag);
        }
    }
}
