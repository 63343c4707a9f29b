// Stand-in for the anywhere-door (mock/debug door) SDK entry point: the host installs its dependency here and
// switches the door on or off. It keeps both where the host reads them back and opens nothing.
package com.ss.android.anywheredoor_api;

import com.ss.android.anywheredoor_api.b.a;

public class AnyDoorManager {
    private static volatile a sDepend;
    private static volatile boolean sEnabled;

    public static void init(a depend) {
        sDepend = depend;
    }

    public static a getDepend() {
        return sDepend;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }
}
