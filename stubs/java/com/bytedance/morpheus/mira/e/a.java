// Stand-in for the plug-in download SDK's throwable printer (com.bytedance.morpheus.mira.e.a, obfuscated).
package com.bytedance.morpheus.mira.e;

import android.util.Log;

public class a {
    public static String a(Throwable throwable) {
        return throwable == null ? "" : Log.getStackTraceString(throwable);
    }
}
