// Stand-in for the maker's class-verification switch (com.bytedance.c.a.a). Plain: there is no Dalvik
// or ART verifier to turn off on the JVM, so each call only logs.
package com.bytedance.c.a;

import android.content.Context;
import android.util.Log;

public class a {
    public static void a() {
        Log.i("ClassVerify", "disable dalvik class verify (no-op)");
    }

    public static void a(Context context) {
        Log.i("ClassVerify", "disable art class verify (no-op)");
    }

    public static void a(boolean enable) {
        Log.i("ClassVerify", "art class verify " + enable + " (no-op)");
    }
}
