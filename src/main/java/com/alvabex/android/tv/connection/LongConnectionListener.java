/*
 * Settings listener whose only work is to bring the long connection up whenever settings are
 * updated. register adds the one shared instance to the service registry under
 * AppSettingsListener. From then on each settings update runs connectIfSupported. That method
 * checks the host switch first, then the service's own support flag, before calling
 * makeSureConnected; the other callbacks do nothing.
 */
package com.alvabex.android.tv.connection;

import android.content.SharedPreferences;

import com.alvabex.android.common.businesslib.listener.AppSettingsListener;
import com.alvabex.android.tv.connection.abs.ILongConnectionService;
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils;
import com.veldavia.builddependencies.dependency.ServiceManager;

import kotlin.jvm.JvmStatic;

import org.json.JSONObject;

public final class LongConnectionListener implements AppSettingsListener {
    public static final LongConnectionListener instance = new LongConnectionListener();
    private LongConnectionListener() {}

    @JvmStatic
    public static void register() {
        com.bytedance.frameworks.core.service.ServiceRegistry.registerService(AppSettingsListener.class, instance);
    }

    @Override
    public void onSettingsReceived(JSONObject settings) {
    }

    @Override
    public boolean onSettingsUpdated(JSONObject settings) {
        connectIfSupported();
        // Always returns false, whether or not a connection was made.
        return false;
    }

    @Override
    public void onLoadData(SharedPreferences sharedPreferences) {
    }

    @Override
    public void onSaveData(SharedPreferences.Editor editor) {
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }

    private void connectIfSupported() {
        // The host switch is checked before looking up the service, so no lookup happens when long
        // connections are off.
        if (!HostApplicationUtils.isSupportLongConnection()) {
            return;
        }

        ILongConnectionService longConnectionService = ServiceManager.getService(ILongConnectionService.class);
        // A missing service, or one reporting no support, leaves the connection untouched.
        if (longConnectionService != null && longConnectionService.isSupportLongConnection()) {
            longConnectionService.makeSureConnected();
        }
    }
}
