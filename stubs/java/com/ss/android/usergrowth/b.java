// Stand-in for the user-growth SDK's URL decorator (com.ss.android.usergrowth.b, obfuscated). Plain: it adds
// no tracking parameters and hands back the URL.
package com.ss.android.usergrowth;

import android.content.Context;

public class b {
    public static String a(Context context, String url) {
        return url;
    }
}
