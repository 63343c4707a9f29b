/*
 * Handles IWifiManager binder calls, reusing one getConnectionInfo result until
 * PrivacyApiHookHelper.IPC_INTERVAL() milliseconds have passed since it was fetched. Every other
 * method is forwarded unchanged to the base handler.
 */
package com.alvabex.android.tv.hook;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiManagerHook extends BinderHookHandler {

    private Object connectionInfo;
    private long connectionInfoTime;

    @Override
    protected Object invokeOriginal(Object originalService, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        if (method.getName().equals("getConnectionInfo")) {
            // A null cached value forces a fresh call, so a null reply is fetched again on every
            // call.
            if (connectionInfo == null || System.currentTimeMillis() - connectionInfoTime > PrivacyApiHookHelper.IPC_INTERVAL()) {
                connectionInfo = method.invoke(originalService, args);
                connectionInfoTime = System.currentTimeMillis();
            }
            return connectionInfo;
        } else {
            return super.invokeOriginal(originalService, method, args);
        }
    }

    @Override
    public String getInterfaceName() {
        return "android.net.wifi.IWifiManager";
    }
}
