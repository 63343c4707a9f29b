/*
 * Forwards a scheme to EventVerify's loginEtWithScheme and supplies the application context from
 * BaseApplication, so callers need not pass one.
 */
package com.alvabex.hostcommon.proxy.common.applog;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.hostcommon.proxy.utils.NewProxy;
import com.ss.android.common.applog.EventVerify;

public class AppLog328Compat {

    @NewProxy(version = 328)
    public static void loginEtWithScheme(String scheme) {
        EventVerify.inst().loginEtWithScheme(scheme, BaseApplication.getInst().getContext());
    }

}
