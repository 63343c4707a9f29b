// Stand-in for ttnet's AppConfig (com.bytedance.ttnet.config). There is no Chromium (cronet) stack
// here; requests go through OkHttp, so isChromiumOpen answers false.
package com.bytedance.ttnet.config;

import android.content.Context;

public class AppConfig {
    private static final AppConfig sInstance = new AppConfig();

    public static AppConfig getInstance(Context context) {
        return sInstance;
    }

    public boolean isChromiumOpen() {
        return false;
    }
}
