/*
 * A single static lookup with one fallback and no caching, so each call asks WebSettings again.
 */
package com.alvabex.android.common.businesslib.common.util;

import android.webkit.WebSettings;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;

/**
 * The platform WebView's default user agent, or the VM's http.agent when it can't be read.
 */
public class WebViewHelper {

    public static String getUserAgent() {
        try {
            return WebSettings.getDefaultUserAgent(BaseApplication.getInst());
        } catch (Throwable t) {
            // Throwable is caught because WebView setup can fail with errors as well as
            // exceptions; this fallback value may itself be null.
            return System.getProperty("http.agent");
        }
    }
}
