// Stand-in for the device-register MAC reader (com.ss.android.deviceregister.utils.b). The SDK's own
// hardware reads can't be had, so no MAC is known: i() answers null.
package com.ss.android.deviceregister.utils;

import android.content.Context;

public final class b {
    public static String i(Context context) {
        return null;
    }
}
