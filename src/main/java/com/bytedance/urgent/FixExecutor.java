/*
 * First loads the cached settings, parses the host configuration and runs each order listed for
 * the scene, logging its outcome as "success", "fail" or "unknown". Then, for the two crash scenes
 * with hotfix enabled, it looks for a patch. Last, the callback learns whether any order object
 * was found.
 */
package com.bytedance.urgent;

import android.content.Context;
import android.text.TextUtils;

import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Carries out the urgent orders of a scene ("one_crash", "main_background", "urgent_foreground",
 * ...). The orders come with the settings cached in urgent_settings, under
 * data.app.urgent_orders.<scene>, each {"order": "clear_dir" | "clear_external_dir" | "clear_all",
 * "dir": name}; each one run is recorded in the event log. The crash fixes also check for a hot
 * patch, which is handed to the host when it is signed with the app's key.
 */
class FixExecutor {

    static void execute(final Context context, final String scene, DrawableHelper.ForegroundCallback callback) {
        // A one-element array lets the anonymous callback count orders; the count is read after
        // loadSettings returns.
        final int[] orders = {0};
        UrgentGuard.loadSettings(context, new SettingsFetcher.Callback() {
            @Override
            public void onResult(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                // The host configuration is parsed from the same settings before any order runs.
                HostResolver.parseConfig(response);
                JSONArray list = readOrders(response, scene);
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject order = list.optJSONObject(i);
                    if (order != null) {
                        // Counted before it runs, so an order that fails or is unknown still leads
                        // to onWithOrder.
                        orders[0]++;
                        UrgentEventLog.recordEvent(context, order.optString("order"), scene, runOrder(context, order));
                    }
                }
            }
        });
        if (("one_crash".equals(scene) || "main_background".equals(scene))
                && AppSettings.getInstance().hotfixEnabled.enable()) {
            checkPatch(context, scene);
        }
        if (callback != null) {
            if (orders[0] > 0) {
                callback.onWithOrder();
            } else {
                callback.onWithoutOrder();
            }
        }
    }

    private static JSONArray readOrders(String settings, String scene) {
        try {
            // getJSONObject throws when data or app is missing, which the catch turns into null; a
            // missing urgent_orders or scene entry also yields null.
            JSONObject app = new JSONObject(settings).getJSONObject("data").getJSONObject("app");
            JSONObject all = app.optJSONObject("urgent_orders");
            return all == null ? null : all.optJSONArray(scene);
        } catch (Exception e) {
            UrgentLog.log("no urgent orders: " + e);
            return null;
        }
    }

    private static String runOrder(Context context, JSONObject order) {
        String name = order.optString("order");
        String dir = order.optString("dir");
        try {
            // For {"order":"clear_dir","dir":"cache"} this clears the dir named cache and returns
            // "success"; any exception gives "fail" and an unrecognised name gives "unknown".
            switch (name) {
                case "clear_dir":
                    AppFiles.clearDirByName(context, dir);
                    return "success";
                case "clear_external_dir":
                    AppFiles.clearExternalDir(context, dir);
                    return "success";
                case "clear_all":
                    AppFiles.clearAll(context);
                    return "success";
                default:
                    return "unknown";
            }
        } catch (Exception e) {
            return "fail";
        }
    }

    private static void checkPatch(final Context context, final String scene) {
        PatchCheckRunnable runnable = new PatchCheckRunnable();
        runnable.context = context;
        runnable.callback = new HotfixManager.PatchCallback() {
            @Override
            public void onSuccess(File patchPath) {
                // A patch that fails the signature check is deleted and recorded as failed, and is
                // never handed to the host callback.
                if (!SignatureVerifier.verifySignature(context, patchPath)) {
                    AppFiles.deleteRecursively(patchPath);
                    UrgentEventLog.recordEvent(context, "patch", scene, "fail");
                    return;
                }
                UrgentEventLog.recordEvent(context, "patch", scene, "success");
                if (UrgentGuard.callback != null) {
                    UrgentGuard.callback.onPatchDownloaded(patchPath);
                }
            }

            @Override
            public void onFailure() {
                UrgentLog.log("no patch for " + scene);
            }
        };
        // run() is invoked directly rather than submitted to an executor.
        runnable.run();
    }
}
