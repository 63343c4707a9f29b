/*
 * Starts PrivacyDetailActivity with the agreement flag under EXTRA_USER_AGREEMENT, so the screen
 * shows the text that matches the flag.
 */
package com.alvabex.android.privacy.detail;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the agreement text screen: the user agreement for true, the privacy policy for false.
 */
public class PrivacyDetailLauncher {

    public static void launch(Activity activity, boolean isUserAgreement) {
        // A null activity makes the call do nothing instead of throwing.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PrivacyDetailActivity.class);
        intent.putExtra(PrivacyDetailActivity.EXTRA_USER_AGREEMENT, isUserAgreement);
        activity.startActivity(intent);
    }
}
