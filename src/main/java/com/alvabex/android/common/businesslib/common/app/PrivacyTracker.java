/*
 * On every crash, adds a "privacy_ok" tag holding, as text, what PrivacyApiHookHelper reports
 * about consent at that moment.
 */
package com.alvabex.android.common.businesslib.common.app;

import com.alvabex.android.tv.hook.PrivacyApiHookHelper;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.ICrashCallback;
import com.bytedance.crash.Npth;

/**
 * Crash callback that records, with the crash, whether the user had given privacy consent at the
 * moment of the crash.
 */
public class PrivacyTracker implements ICrashCallback {

    @Override
    public void onCrash(CrashType type, String path, Thread thread) {
        Npth.addTag("privacy_ok", String.valueOf(PrivacyApiHookHelper.isPrivacyOk()));
    }
}
