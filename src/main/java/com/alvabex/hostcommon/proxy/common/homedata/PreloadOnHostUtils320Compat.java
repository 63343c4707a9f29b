/*
 * Static pass-throughs to PreloadOnHostUtils. Callers can remove the preload cache interceptor,
 * ask whether preloading runs on the host, and read the schema's category, group id, component
 * name and Uri. No state is held here; each call reads PreloadOnHostUtils at that moment.
 */
package com.alvabex.hostcommon.proxy.common.homedata;

import android.net.Uri;

import com.alvabex.android.common.businesslib.common.preload.PreloadOnHostUtils;

public class PreloadOnHostUtils320Compat {
    public static void removePreloadCacheInterceptor(){
        PreloadOnHostUtils.removePreloadCacheInterceptor();
    }

    public static boolean isPreloadOnHost(){
        return PreloadOnHostUtils.isPreloadOnHost();
    }

    public static String getSchemaCategory(){
        return PreloadOnHostUtils.getSchemaCategory();
    }

    public static String getSchemaGroupId() {
        return PreloadOnHostUtils.getSchemaGroupId();
    }

    public static String getComponentName() {
        return PreloadOnHostUtils.getComponentName();
    }

    public static Uri getSchemaUri() {
        return PreloadOnHostUtils.getSchemaUri();
    }

}
