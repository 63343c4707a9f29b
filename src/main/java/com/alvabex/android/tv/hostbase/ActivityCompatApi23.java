/*
 * Forwards runtime permission requests and rationale checks to the Activity. Before a request, an
 * activity that implements the nested validator interface first receives the request code.
 */
package com.alvabex.android.tv.hostbase;

import android.app.Activity;

public class ActivityCompatApi23 {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Validation runs before requestPermissions, so the activity sees the code first.
        if (activity instanceof ActivityCompatApi23.RequestPermissionsRequestCodeValidator) {
            ((ActivityCompatApi23.RequestPermissionsRequestCodeValidator)activity).validateRequestPermissionsRequestCode(requestCode);
        }

        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public interface RequestPermissionsRequestCodeValidator {
        void validateRequestPermissionsRequestCode(int requestCode);
    }
}
