// Stand-in for the cloud-command SDK entry (com.monitor.cloudmessage, the class the code writes as
// a_2). Plain: it keeps the context and the heap-dump folder it is given and takes no commands.
package com.monitor.cloudmessage;

import android.content.Context;

public final class a_2 {
    private static volatile Context sContext;
    private static volatile String sDumpDir;

    public static void a(Context context) {
        sContext = context;
    }

    public static void b(String dumpDir) {
        sDumpDir = dumpDir;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getDumpDir() {
        return sDumpDir;
    }
}
