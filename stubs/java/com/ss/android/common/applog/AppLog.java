// Stand-in for the analytics SDK (com.ss.android.common.applog.AppLog). Plain: keeps what it is given
// where the app reads it back, logs, and sends nothing. No device is ever registered here.
package com.ss.android.common.applog;

import android.os.Bundle;
import android.util.Log;

public class AppLog {
    private static volatile Bundle sCustomerHeader;
    private static volatile String sServerDeviceId = "";

    public static String getServerDeviceId() {
        return sServerDeviceId;
    }

    public static String getInstallId() {
        return sInstallId;
    }

    private static volatile String sInstallId = "";

    /** The ids a finished device registration hands over (see DeviceRegisterManager.onRegistered). */
    public static void setDeviceIds(String did, String iid) {
        sServerDeviceId = did == null ? "" : did;
        sInstallId = iid == null ? "" : iid;
    }

    public static void tryWaitDeviceInit() {
    }

    public static String getCustomVersion() {
        return null;
    }

    public static String getAbSDKVersion() {
        return "";
    }

    public static void setCustomerHeader(Bundle header) {
        sCustomerHeader = header;
        Log.d("AppLog", "customer header " + header);
    }

    public static Bundle getCustomerHeader() {
        return sCustomerHeader;
    }

    private static volatile com.ss.android.common.util.ILogger sLogger;

    public static void setLogger(com.ss.android.common.util.ILogger logger) {
        sLogger = logger;
    }

    public static com.ss.android.common.util.ILogger getLogger() {
        return sLogger;
    }

    public static void onQuit() {
        Log.d("AppLog", "onQuit");
    }
}
