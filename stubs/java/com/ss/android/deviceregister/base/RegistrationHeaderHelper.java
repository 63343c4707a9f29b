// Stand-in for the device-register header helper (com.ss.android.deviceregister.base.RegistrationHeaderHelper).
// Plain: no registration header is built here, so the app id is the one it was given (0 until then).
package com.ss.android.deviceregister.base;

public class RegistrationHeaderHelper {
    private static volatile int sAppId;

    public static void setAppId(int appId) {
        sAppId = appId;
    }

    public static int getAppId() {
        return sAppId;
    }
}
