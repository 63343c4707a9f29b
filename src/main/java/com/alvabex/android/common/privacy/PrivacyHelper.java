/*
 * A single static entry point that calls PrivacyApiHookHelper.isPrivacyOk.
 */
package com.alvabex.android.common.privacy;

import com.alvabex.android.tv.hook.PrivacyApiHookHelper;

/**
 * Told by the plug-in or the consent dialog once the user has agreed; the consent is already in
 * the preferences, so reading it again latches the privacy gate open.
 */
public class PrivacyHelper {

    public static void onPrivacyAccepted() {
        // The returned value is dropped; the call is made only for its effect.
        PrivacyApiHookHelper.isPrivacyOk();
    }
}
