/*
 * One instance per process keeps a JSON record for each download in preferences, under keys id_
 * plus the id, next to a next_id counter. createDownload allocates an id, a target file and a
 * pending record. enqueue then runs download on one worker thread; download can also be called
 * directly on the caller's thread. download streams the body into a .tmp sibling, moves it into
 * place and saves the record at each status change. Lookups read the records back by id, or by
 * file path or URL.
 */
package com.alvabex.android.foundation.download.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.http.ok3.impl.OkHttp3Builder;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files over HTTP, with the app's shared client, into the app's storage and keeps a record of each download in the
 * preferences "download_records", so finished files can be found again after a restart.
 */
public class DownloadManager {
    private static final String PREFS = "download_records";
    private static final String KEY_NEXT_ID = "next_id";
    private static final String DOWNLOAD_DIR = "downloads";

    /**
     * Created with the first caller's context; later contexts are ignored.
     */
    private static DownloadManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    /**
     * One thread, so enqueued downloads run one at a time in the order they were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    /**
     * Creates the record of a new download. The name is a file name in the app's download folder,
     * or an absolute path.
     */
    public synchronized DownloadInfo createDownload(String url, String name) {
        if (TextUtils.isEmpty(name)) {
            name = android.net.Uri.parse(url).getLastPathSegment();
            if (TextUtils.isEmpty(name)) {
                name = "download_" + System.currentTimeMillis();
            }
        }
        // A name starting with / is used as it is; any other name goes under filesDir/downloads.
        File file = name.startsWith("/") ? new File(name) : new File(new File(mContext.getFilesDir(), DOWNLOAD_DIR), name);
        DownloadInfo info = new DownloadInfo();
        // The method is synchronized, so two calls on this instance never get the same id; apply
        // updates the in-memory preferences at once.
        info.id = mPrefs.getLong(KEY_NEXT_ID, 1);
        info.url = url;
        info.filePath = file.getAbsolutePath();
        info.status = DownloadInfo.STATUS_PENDING;
        mPrefs.edit().putLong(KEY_NEXT_ID, info.id + 1).apply();
        save(info);
        return info;
    }

    /** Runs the download of a created record on this manager's worker thread. */
    public void enqueue(final DownloadInfo info, final Runnable onFinished) {
        // onFinished runs on the worker thread whether the download succeeded or failed, so read
        // info.status to tell which.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(info);
                if (onFinished != null) {
                    onFinished.run();
                }
            }
        });
    }

    /** Downloads on the calling thread; returns true when the file is complete. */
    public boolean download(DownloadInfo info) {
        info.status = DownloadInfo.STATUS_RUNNING;
        save(info);
        File file = new File(info.filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folders cannot be made, opening the temp file fails and the record ends as
            // failed.
            parent.mkdirs();
        }
        // The temp file sits beside the target, so the final rename stays within one folder.
        File temp = new File(info.filePath + ".tmp");
        Request request = new Request.Builder().url(info.url).build();
        try (Response response = OkHttp3Builder.getOkHttpClient().newCall(request).execute()) {
            // Any non-2xx code or missing body is thrown here and ends in the failed branch.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            info.totalBytes = response.body().contentLength();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    // Progress is kept in memory only; the record is saved again just at the end.
                    info.currentBytes += read;
                }
            }
            if (file.exists()) {
                // A previous file at the target is deleted, so the new one replaces it.
                file.delete();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("rename failed: " + file);
            }
            info.status = DownloadInfo.STATUS_SUCCESSFUL;
            save(info);
            return true;
        } catch (Exception e) {
            // Every failure inside the try (HTTP, I/O or rename) removes the partial temp file and
            // saves the failed status.
            temp.delete();
            info.status = DownloadInfo.STATUS_FAILED;
            save(info);
            return false;
        }
    }

    /** Finds the newest record whose file path or URL equals the key; null when there is none. */
    public synchronized DownloadInfo getDownloadInfo(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        DownloadInfo found = null;
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            // Skips next_id and any other key that is not a record.
            if (!entry.getKey().startsWith("id_")) {
                continue;
            }
            DownloadInfo info = parse((String) entry.getValue());
            // Of several matches the highest id wins: records 3 and 7 for one URL give 7.
            if (info != null && (key.equals(info.filePath) || key.equals(info.url))
                    && (found == null || info.id > found.id)) {
                found = info;
            }
        }
        return found;
    }

    public synchronized DownloadInfo getDownloadInfo(long id) {
        return parse(mPrefs.getString("id_" + id, null));
    }

    private synchronized void save(DownloadInfo info) {
        try {
            // Serialization errors are swallowed, so the stored record then keeps its previous
            // state.
            mPrefs.edit().putString("id_" + info.id, info.toJson().toString()).apply();
        } catch (Exception ignored) {
        }
    }

    private static DownloadInfo parse(String json) {
        // Null and malformed JSON both yield null.
        if (json == null) {
            return null;
        }
        try {
            return DownloadInfo.fromJson(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }
}
