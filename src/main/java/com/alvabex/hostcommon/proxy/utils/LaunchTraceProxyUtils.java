/*
 * Forwards launch-trace calls to LaunchTraceUtils: the start and end of named spans, cancelling
 * the trace, and two deprecated queries. startSpan and endSpan both take a span type and a name
 * and pass them on unchanged.
 */
package com.alvabex.hostcommon.proxy.utils;

import com.alvabex.android.common.businesslib.common.monitor.LaunchTraceUtils;

public class LaunchTraceProxyUtils {
    @NewProxy(version = 313)
    public static void startSpan(String spanType, String spanName) {
        LaunchTraceUtils.startSpan(spanType, spanName);
    }

    @NewProxy(version = 313)
    public static void endSpan(String spanType, String spanName) {
        LaunchTraceUtils.endSpan(spanType, spanName);
    }

    @NewProxy(version = 313)
    public static void cancelTrace() {
        LaunchTraceUtils.cancelTrace();
    }

    @NewProxy(version = 313)
    @Deprecated
    public static long getAppStartTime() {
        return LaunchTraceUtils.getAppStartTime();
    }

    @NewProxy(version = 313)
    @Deprecated
    public static boolean isNewUserBoot() {
        return LaunchTraceUtils.isNewUserBoot();
    }

}
