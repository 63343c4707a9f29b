/*
 * Leaves the restart to AppRestarter.restartApp, passing the current activity.
 */
package com.bytedance.urgent;

import android.app.Activity;

/**
 * Leaves the urgent screen and starts the app again.
 */
class UpdateLauncher {

    static void launch(Activity activity) {
        AppRestarter.restartApp(activity);
    }
}
