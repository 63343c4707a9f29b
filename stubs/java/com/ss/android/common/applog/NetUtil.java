// Stand-in for AppLog's common request params (com.ss.android.common.applog.NetUtil): keeps the app
// param provider it is given where it can be read back, and puts the ids AppLog holds into common params.
package com.ss.android.common.applog;

import android.content.Context;

import java.util.Map;

public class NetUtil {
    private static volatile IAppParam sAppParam;

    public static void setAppParam(IAppParam appParam) {
        sAppParam = appParam;
    }

    public static IAppParam getAppParam() {
        return sAppParam;
    }

    /** Puts the ids AppLog holds (those it has) into params; the flag is not used here. */
    public static void putCommonParams(Map<String, String> params, boolean encrypt) {
        String did = AppLog.getServerDeviceId();
        String iid = AppLog.getInstallId();
        if (did != null && !did.isEmpty()) {
            params.put("device_id", did);
        }
        if (iid != null && !iid.isEmpty()) {
            params.put("iid", iid);
        }
    }

    public interface IAppParam {
        void getSSIDs(Context context, Map<String, String> ssids);
    }
}
