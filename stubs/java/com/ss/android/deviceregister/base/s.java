// Stand-in for the device-register OAID provider (com.ss.android.deviceregister.base.s). No OAID
// service exists here, so c() answers null.
package com.ss.android.deviceregister.base;

import android.content.Context;

public final class s {
    public static s a(Context context) {
        return new s();
    }

    public String c() {
        return null;
    }
}
