// Stand-in for the APM CPU sampler (com.bytedance.apm.util.b): b() is the device's total CPU time and
// c() this process's CPU time, both in clock ticks read from /proc; -1 when unreadable.
package com.bytedance.apm.util;

import java.io.BufferedReader;
import java.io.FileReader;

public final class b {
    public static long b() {
        String line = readFirstLine("/proc/stat");
        if (line == null || !line.startsWith("cpu")) {
            return -1;
        }
        String[] parts = line.trim().split("\\s+");
        long total = 0;
        try {
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return total;
    }

    public static long c() {
        String line = readFirstLine("/proc/self/stat");
        if (line == null) {
            return -1;
        }
        // Fields after the command name, which is in parentheses: utime and stime are the 12th and
        // 13th of them.
        String[] parts = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
        try {
            return Long.parseLong(parts[11]) + Long.parseLong(parts[12]);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (Exception e) {
            return null;
        }
    }
}
