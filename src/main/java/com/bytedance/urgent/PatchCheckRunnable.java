/*
 * Runs one patch check, using the context and callback that must be set on its fields before it is
 * executed.
 */
package com.bytedance.urgent;

import android.content.Context;

final class PatchCheckRunnable implements Runnable {

    Context context;

    HotfixManager.PatchCallback callback;

    @Override
    public void run() {
        HotfixManager.fetchPatch(context, callback);
    }
}
