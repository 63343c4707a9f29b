// Stand-in for the maker's utility library digest helpers (com.bytedance.common.utility.DigestUtils).
package com.bytedance.common.utility;

import java.security.MessageDigest;

public class DigestUtils {
    public static String md5Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
