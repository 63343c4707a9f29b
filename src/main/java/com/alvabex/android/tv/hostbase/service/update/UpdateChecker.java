/*
 * Contract for one update checker: run a check, ask whether the current version is out, show the
 * update-available dialog and report an ongoing update. It also holds SDK-kind constants and a
 * class-name string, plus a no-op NONE instance.
 */
package com.alvabex.android.tv.hostbase.service.update;

import android.app.Activity;

public interface UpdateChecker {

    int UPDATE_SDK_INVALID = -1;
    int UPDATE_SDK_NONE = 0;
    int UPDATE_SDK_SS = 1;
    int UPDATE_SDK_MM = 2;
    String MM_UPDATE_CHECKER = "com.ss.android.common.update.MMUpdateChecker";

    boolean checkUpdate();

    boolean isRealCurrentVersionOut();

    void showUpdateAvailDialog(Activity activity, String title, String updateInfo);

    boolean isUpdating();

    /**
     * No-op checker: checkUpdate reports true, the version is never out, nothing is ever updating
     * and showing the dialog does nothing, so callers can use it instead of null.
     */
    UpdateChecker NONE = new UpdateChecker() {
        @Override
        public boolean checkUpdate() {
            return true;
        }

        @Override
        public boolean isRealCurrentVersionOut() {
            return false;
        }

        @Override
        public void showUpdateAvailDialog(Activity activity, String title, String updateInfo) {}

        @Override
        public boolean isUpdating() {
            return false;
        }
    };
}
