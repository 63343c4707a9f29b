/*
 * A single query forwarded to LaunchTraceUtils.isIsUpdatePluginLaunch; the private constructor
 * keeps the class from being instantiated.
 */
package com.alvabex.hostcommon.proxy.utils;

import com.alvabex.android.common.businesslib.common.monitor.LaunchTraceUtils;

public class LaunchTraceProxyUtilsCompat324 {

    private LaunchTraceProxyUtilsCompat324() {
    }

    @NewProxy(version = 325)
    public static boolean isUpdatePluginLaunch() {
        return LaunchTraceUtils.isIsUpdatePluginLaunch();
    }


}
