/*
 * Static pass-throughs to BoeHelper: each method returns BoeHelper's current answer and keeps no
 * state here.
 */
package com.alvabex.hostcommon.proxy.utils;

import com.alvabex.android.common.businesslib.common.network.BoeHelper;

/**
 * The test-environment switches (BOE, PPE and the TT env lane) as BoeHelper keeps them.
 */
public class XGBoeProxyHelper {

    public static boolean isUsePPE() {
        return BoeHelper.isPpeOpen();
    }

    public static boolean isEnabled() {
        return BoeHelper.isBoeOpen();
    }

    public static String getEnv() {
        return BoeHelper.getTtEnv();
    }
}
