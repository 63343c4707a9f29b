// Stand-in for the plug-in framework's oat helper (com.bytedance.mira.oat.Dex2OatHelper). There is no
// ART oat file under Robolectric, so no oat version is known to be right.
package com.bytedance.mira.oat;

public class Dex2OatHelper {
    public static boolean isOatRightVersion(int sdkInt) {
        return false;
    }
}
