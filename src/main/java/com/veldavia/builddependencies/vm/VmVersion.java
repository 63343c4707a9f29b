/*
 * Decides whether the runtime is at least Android 5.0, or reports a VM version of 2.1 or higher,
 * parsing the version property once when the class loads.
 */
package com.veldavia.builddependencies.vm;

import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VmVersion {

    public static boolean isModernRuntime() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                || vmSupported;
    }

    /**
     * Computed once at class initialisation and reused on every call.
     */
    private static final boolean vmSupported =
            isVmVersionSupported(System.getProperty("java.vm.version"));

    // 虚拟机版本号不低于2.1时返回true
    private static boolean isVmVersionSupported(String vmVersion) {
        if (vmVersion != null) {
            Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)(\\.\\d+)?").matcher(vmVersion);
            if (matcher.matches()) {
                try {
                    int major = Integer.parseInt(matcher.group(1));
                    int minor = Integer.parseInt(matcher.group(2));
                    // For example, "2.1.0" gives true, while "2.0" and "1.6.0" give false; a bare
                    // "2" fails the pattern and also gives false.
                    return major > 2 || (major == 2 && minor >= 1);
                } catch (NumberFormatException e) {
                    /* ignore. */
                }
            }
        }
        return false;
    }
}
