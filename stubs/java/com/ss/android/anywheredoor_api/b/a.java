// Stand-in for the anywhere-door SDK's host dependency contract (com.ss.android.anywheredoor_api.b.a): the host
// hands the SDK its context, app facts, an optional router and its app type.
package com.ss.android.anywheredoor_api.b;

import android.content.Context;

import com.ss.android.anywheredoor_api.constant.AppType;

public interface a {
    Context getContext();

    com.ss.android.anywheredoor_api.c.a getAppInfo();

    b getRouter();

    void cleanExtraMockCacheIfNeed();

    AppType getAppType();
}
