/*
 * A mutable record that DownloadManager stores as JSON; toJson and fromJson share the snake_case
 * keys and must change together.
 */
package com.alvabex.android.foundation.download.download;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One download record. The status values are those of the platform's DownloadManager, so 8 means
 * the download finished.
 */
public class DownloadInfo {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    /**
     * Assigned from the next_id counter of DownloadManager, starting at 1.
     */
    public long id;
    public String url;
    public String filePath;
    public int status;
    /**
     * Taken from the response's content length, which is -1 when unknown.
     */
    public long totalBytes;
    public long currentBytes;

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("url", url);
        json.put("file_path", filePath);
        json.put("status", status);
        json.put("total_bytes", totalBytes);
        json.put("current_bytes", currentBytes);
        return json;
    }

    static DownloadInfo fromJson(JSONObject json) {
        DownloadInfo info = new DownloadInfo();
        info.id = json.optLong("id");
        // put leaves out a null url or path, and the null fallback reads it back as null.
        info.url = json.optString("url", null);
        info.filePath = json.optString("file_path", null);
        // A missing status reads as 0, which matches none of the constants.
        info.status = json.optInt("status");
        info.totalBytes = json.optLong("total_bytes");
        info.currentBytes = json.optLong("current_bytes");
        return info;
    }
}
