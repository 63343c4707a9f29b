// Stand-in for the device-register SDK (com.ss.android.deviceregister.DeviceRegisterManager). Plain: no
// device is registered; it keeps the config listeners and the app-trait callback it is given where
// they can be read back.
package com.ss.android.deviceregister;

import com.bytedance.bdinstall.compat.a.a;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceRegisterManager {
    private static final List<OnDeviceConfigUpdateListener> sListeners = new CopyOnWriteArrayList<>();
    private static volatile a sAppTraitCallback;

    public static void addOnDeviceConfigUpdateListener(OnDeviceConfigUpdateListener listener) {
        sListeners.add(listener);
    }

    public static List<OnDeviceConfigUpdateListener> getOnDeviceConfigUpdateListeners() {
        return sListeners;
    }

    /**
     * What a finished registration does: AppLog keeps the ids and the config listeners are told.
     * Nothing in the app calls it, as no device is registered here; tests and the start launcher stand in
     * for the server.
     */
    public static void onRegistered(String did, String iid) {
        com.ss.android.common.applog.AppLog.setDeviceIds(did, iid);
        for (OnDeviceConfigUpdateListener listener : sListeners) {
            listener.onDeviceRegistrationInfoChanged(did, iid);
        }
    }

    public static String getDeviceId() {
        return com.ss.android.common.applog.AppLog.getServerDeviceId();
    }

    /** No register request is ever made, so there is no request id. */
    public static String getRequestId() {
        return null;
    }

    /** Nothing is registered here, so there are no ids to clear; only logged. */
    public static void clearDidAndIid(android.content.Context context, String reason) {
        android.util.Log.i("DeviceRegisterManager", "clearDidAndIid " + reason);
    }

    public static void setAppTraitCallback(a callback) {
        sAppTraitCallback = callback;
    }

    public static a getAppTraitCallback() {
        return sAppTraitCallback;
    }

    public interface OnDeviceConfigUpdateListener {
        void onDeviceRegistrationInfoChanged(String did, String iid);

        void onRemoteConfigUpdate(boolean updateResult, boolean willRequestUpdate);

        void onDidLoadLocally(boolean localDidEmpty);
    }
}
