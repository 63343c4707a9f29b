/*
 * Static pass-throughs to AnyWhereDoorHelper that read the anywhere switch as a boxed Boolean and
 * change it, returning the helper's result.
 */
package com.alvabex.hostcommon.proxy.common.anywheredoor;

import com.alvabex.android.common.businesslib.common.anywheredoor.AnyWhereDoorHelper;

public class AnyWhereDoorHelper328Compat {
    private AnyWhereDoorHelper328Compat() {
    }

    public static Boolean getAnywhereSwitch() {
        return AnyWhereDoorHelper.getAnywhereSwitch();
    }

    public static boolean switchEnable(boolean enable) {
        return AnyWhereDoorHelper.switchEnable(enable);
    }
}
