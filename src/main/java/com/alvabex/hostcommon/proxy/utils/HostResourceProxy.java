/*
 * Supplies two logo drawables for callers: the IPTV logo is the shared placeholder drawable and
 * the about logo is the fallback one, both from DefaultDrawables.
 */
package com.alvabex.hostcommon.proxy.utils;

import android.graphics.drawable.Drawable;

import com.alvabex.android.common.businesslib.common.util.DefaultDrawables;

public class HostResourceProxy {

    @NewProxy(version = 364)
    public static Drawable getReplacedIptvLogo() {
        return DefaultDrawables.getPlaceholderDrawable();
    }

    @NewProxy(version = 364)
    public static Drawable getReplacedAboutLogo() {
        return DefaultDrawables.getFallbackDrawable();
    }

}
