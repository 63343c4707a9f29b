/*
 * Asks the config API for patches and picks the first entry that is online and has both a url and
 * an md5. It downloads that patch to files/patch/download and reports the result through
 * PatchCallback. Downloads go to a .tmp file, fall back through the backup URLs in order on
 * failure, and are renamed to <versionCode>.patch only when the MD5 matches. onSuccess receives
 * the renamed file, and onFailure covers every other outcome, including request, parse and
 * download errors. The download runs inside the HTTP response callback.
 */
package com.bytedance.urgent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.network.NetHostUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热修复管理器
 */
class HotfixManager {

    /**
     * 热修复检测结果回调
     */
    interface PatchCallback {
        /**
         * 补丁下载成功
         *
         * @param patchPath 补丁包的路径
         */
        void onSuccess(File patchPath);

        /**
         * 获取补丁失败
         */
        void onFailure();
    }

    /**
     * When the host's replace-host setting is on, the URL is passed through
     * NetHostUtils.resolveUrl. If the result is not a valid URL, the original one is opened
     * instead.
     */
    private static URLConnection openConnection(URL url) throws IOException {
        if (AppSettings.getInstance().enableUrlReplaceHost.enable()) {
            String uri = NetHostUtils.resolveUrl(url.toString(), 0);
            try {
                return new URL(uri).openConnection();
            } catch (Exception ignore) {
                return url.openConnection();
            }
        }
        return url.openConnection();
    }
    /**
     * An empty request body fails at once, without any network call. callback may be null, and
     * every path checks it before use.
     */
    static void fetchPatch(final Context context, final PatchCallback callback) {
        String data = buildRequestBody(context);
        if (TextUtils.isEmpty(data)) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // POSTs the JSON body from buildRequestBody, with a JSON content type, to the API host,
        // adding the query parameters from buildQueryParams.
        UrgentLog.post("https://" + HostResolver.getApiHost() +"/api/plugin/config/v3/", buildQueryParams(context), data, buildHeaders(), new UrgentLog.HttpCallback() {
            @Override
            public void onResponse(int statusCode, String response) {
                UrgentLog.log("HotfixHelper-onResponse:" + response);
                if (statusCode != 200 || TextUtils.isEmpty(response)) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.optString("message", "");
                    // The comparison is exact and case-sensitive, unlike HostResolver.parseConfig,
                    // which ignores case.
                    if (!message.equals("success")) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;

                    }
                    // A missing data object throws, and a missing patch array leaves patch null so
                    // that length() throws. Both end in the catch below, which reports failure.
                    JSONArray patch = jsonObject.getJSONObject("data").optJSONArray("patch");
                    int len = patch.length();
                    if (len <= 0) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }
                    // Only the first usable entry is ever tried. The loop returns after its
                    // download whatever the result, so later entries are never attempted.
                    for (int i = 0; i < len; i++) {
                        JSONObject json = patch.optJSONObject(i);
                        if (json != null && !json.optBoolean("offline")) {
                            String url = json.optString("url");
                            String md5 = json.optString("md5");

                            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {
                                int versionCode = json.optInt("versioncode");
                                // Primary and backup URLs both go through rewriteUrl, so with
                                // interception on they all point at the CDN host and keep their
                                // paths. A missing versioncode reads as 0, which gives the file
                                // name 0.patch.
                                PatchInfo patchInfo = new PatchInfo(HostResolver.rewriteUrl(url), md5, versionCode);

                                JSONArray backupUrls = json.optJSONArray("backup_urls");
                                if (backupUrls != null) {
                                    int n = backupUrls.length();
                                    for (int j = 0; j < n; j++) {
                                        String backupUrl = backupUrls.optString(j);
                                        if (!TextUtils.isEmpty(backupUrl)) {
                                            patchInfo.backupUrls.add(HostResolver.rewriteUrl(backupUrl));
                                        }
                                    }
                                }

                                // downloadPatch runs synchronously and returns nothing, so success
                                // is detected by whether the final file exists afterwards.
                                downloadPatch(patchInfo, getDownloadDir(context));
                                File patchFile = new File(getDownloadDir(context), patchInfo.versionCode + ".patch");
                                if (patchFile.exists()) {
                                    UrgentLog.log("HotfixHelper-downloaded patch file:" + patchFile.getAbsolutePath());
                                    if (callback != null) {
                                        callback.onSuccess(patchFile);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }
                                return;
                            }
                        }
                    }
                    // no entry is online with a url and md5
                    if (callback != null) {
                        callback.onFailure();
                    }
                } catch (Throwable ignored) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }


    /**
     * Holds the download state for one patch. url is the address currently being tried and index
     * points at the next backup URL, so both change as fallbacks are used up.
     */
    private static class PatchInfo {
        private String url;
        private final String md5;
        private final int versionCode;
        private final List<String> backupUrls = new ArrayList<>();
        private int index = 0;

        private PatchInfo(String url, String md5, int versionCode) {
            this.url = url;
            this.md5 = md5;
            this.versionCode = versionCode;
        }
    }

    static void downloadPatch(PatchInfo patchInfo, File downloadDir) {
        if (patchInfo == null || downloadDir == null) {
            return;
        }
        // Writing into a .tmp sibling means an interrupted download never leaves a file under the
        // final name.
        File tmp = new File(downloadDir, patchInfo.versionCode + ".patch.tmp");
        BufferedInputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(patchInfo.url);
            connection = (HttpURLConnection) openConnection(url);
            connection.connect();

            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(tmp);

            byte[] data = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
        } catch (Throwable ignored) {
            // Deleting the partial temp file on any error is what lets the existence check below
            // detect failure and move on to a backup.
            AppFiles.deleteRecursively(tmp);
        } finally {
            UrgentLog.closeQuietly(input);
            UrgentLog.closeQuietly(output);
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Each retry uses up one backup URL. With two backups, the primary, index 0 and index 1
        // are tried, and recursion stops once index reaches the list size.
        if (!tmp.exists()) {
            if (patchInfo.index < patchInfo.backupUrls.size()) {
                patchInfo.url = patchInfo.backupUrls.get(patchInfo.index);
                patchInfo.index++;
                downloadPatch(patchInfo, downloadDir);
            }
            return;
        }

        // A hash mismatch deletes the file and returns without trying any backup URL.
        if (!TextUtils.equals(SignatureVerifier.fileMd5(tmp), patchInfo.md5)) {
            AppFiles.deleteRecursively(tmp);
            return;
        }

        // Only a verified file gets the final name that fetchPatch checks for.
        tmp.renameTo(new File(downloadDir, patchInfo.versionCode + ".patch"));
    }

    private static Map<String, String> buildHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    /**
     * Sends an empty patch array and a debug flag that is 1 for a debuggable build and 0
     * otherwise, so a release build sends {"patch":[],"debug":0}. Returns null only if building
     * the JSON throws, which fetchPatch treats as failure.
     */
    private static String buildRequestBody(final Context context) {
        try {
            boolean isDebug = false;
            try {
                isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (Exception ignored) {
            }
            int debug = isDebug ? 1 : 0;

            JSONObject data = new JSONObject();
            data.put("patch", new JSONArray());
            data.put("debug", debug);
            return data.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Creates files/patch/download on demand and returns null when the directory cannot be
     * created.
     */
    static File getDownloadDir(Context context) {
        File downloadDir = new File(context.getFilesDir(), "patch/download");
        if (!downloadDir.exists()) {
            if (!downloadDir.mkdirs()) {
                return null;
            }
        }

        return downloadDir;
    }

    private static Map<String, Object> buildQueryParams(final Context context) {
        // Starts from UrgentLog.newParams, so channel is set to "update" only when those shared
        // parameters lack one. Both timestamp parameters carry the current time in milliseconds.
        final Map<String, Object> params = UrgentLog.newParams();
        params.put("ac", "wifi");
        params.put("_rticket", System.currentTimeMillis());
        params.put("cdid_ts", System.currentTimeMillis());
        params.put("language", "zh");
        if (!params.containsKey("channel")) {
            params.put("channel", "update");
        }
        return params;
    }
}
