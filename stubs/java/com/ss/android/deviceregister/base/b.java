// Stand-in for the device-register prefs naming (com.ss.android.deviceregister.base.b): c() is the name
// of its local prefs file.
package com.ss.android.deviceregister.base;

public final class b {
    public static String c() {
        return "device_register";
    }
}
