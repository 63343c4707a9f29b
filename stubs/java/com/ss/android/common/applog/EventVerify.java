// Stand-in for the analytics SDK's event-verify tool (com.ss.android.common.applog.EventVerify). Plain:
// keeps the scheme it is given, logs, and connects nowhere.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class EventVerify {
    private static final EventVerify sInstance = new EventVerify();
    private volatile String mScheme;

    public static EventVerify inst() {
        return sInstance;
    }

    public void loginEtWithScheme(String scheme, Context context) {
        mScheme = scheme;
        Log.d("EventVerify", "login scheme " + scheme);
    }

    public String getScheme() {
        return mScheme;
    }
}
