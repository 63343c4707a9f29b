// Stand-in for the analytics SDK's agent (com.ss.android.common.applog.TeaAgent). Plain: the ids are
// those of the AppLog stand-in.
package com.ss.android.common.applog;

public class TeaAgent {
    public static String getServerDeviceId() {
        return AppLog.getServerDeviceId();
    }

    public static String getInstallId() {
        return AppLog.getInstallId();
    }
}
