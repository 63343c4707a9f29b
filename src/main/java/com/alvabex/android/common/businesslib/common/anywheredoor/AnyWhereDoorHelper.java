/*
 * Keeps the debug door's enabled state in the private "anywhere_door" preferences and pushes it
 * into AnyDoorManager. init installs the host dependency only when none is present, so repeated
 * calls keep the first one, and then applies the stored switch. switchEnable writes and applies a
 * new state.
 */
package com.alvabex.android.common.businesslib.common.anywheredoor;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.tv.anywheredoor.AnyDoorDepend;
import com.ss.android.anywheredoor_api.AnyDoorManager;

/**
 * The "anywhere door" debug tool: installs the host's AnyDoorDepend into the door SDK at start and
 * keeps the door's on/off switch in preferences, where it is read back on the next start.
 */
public class AnyWhereDoorHelper {
    private static final String SP_NAME = "anywhere_door";
    private static final String KEY_SWITCH = "anywhere_switch";

    /** Installs the host dependency and applies the stored switch (off when never set). */
    public static void init() {
        if (AnyDoorManager.getDepend() == null) {
            AnyDoorManager.init(new AnyDoorDepend());
        }
        Boolean enabled = getAnywhereSwitch();
        AnyDoorManager.setEnabled(enabled != null && enabled);
    }

    /** The stored switch, or null when it was never set. */
    public static Boolean getAnywhereSwitch() {
        SharedPreferences sp = getSp();
        // contains tells "never set" (null) apart from an explicit false, which getBoolean with a
        // false default would treat as the same.
        if (!sp.contains(KEY_SWITCH)) {
            return null;
        }
        return sp.getBoolean(KEY_SWITCH, false);
    }

    /** Stores the switch and applies it to the door; true when the switch was saved. */
    public static boolean switchEnable(boolean enable) {
        // commit writes synchronously and reports success, unlike apply. If the write fails, the
        // door keeps its previous state and the caller gets false.
        boolean saved = getSp().edit().putBoolean(KEY_SWITCH, enable).commit();
        if (saved) {
            AnyDoorManager.setEnabled(enable);
        }
        return saved;
    }

    private static SharedPreferences getSp() {
        return BaseApplication.getInst().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
