/*
 * Checks that the app holds every permission in a list, using the application Context that
 * ContextHolder supplies.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Permission helper.
 */
public class AppUtils {

    /** True when every listed permission is granted to the app. */
    public static boolean hasPermissions(String[] permissions) {
        Context context = ContextHolder.getInstance().getContext();
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            // An empty or null entry fails the whole check, and the loop stops at the first
            // failure. An empty array passes and returns true.
            if (TextUtils.isEmpty(permission)
                    || context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
