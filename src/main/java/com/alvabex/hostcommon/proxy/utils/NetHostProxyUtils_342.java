/*
 * Reports whether HTTP should be forced by asking NetHostUtils.shouldUseHttp with the fixed string
 * "emptyString" rather than a caller's URL.
 */
package com.alvabex.hostcommon.proxy.utils;

import com.alvabex.android.common.businesslib.common.network.NetHostUtils;

public class NetHostProxyUtils_342 {
    /**
     * 是否需要强制HTTP协议
     */
    @NewProxy(version = 345)
    public static boolean isForceHttp() {
        return NetHostUtils.shouldUseHttp("emptyString");
    }

}
