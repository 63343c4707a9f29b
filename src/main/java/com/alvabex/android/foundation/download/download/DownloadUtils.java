/*
 * Reads the record by id through DownloadManager, picks a MIME type from the file name, and starts
 * an ACTION_VIEW activity for the file.
 */
package com.alvabex.android.foundation.download.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opens a finished download with the app that handles its type (the package installer for APKs).
 */
public class DownloadUtils {
    private static final String MIME_APK = "application/vnd.android.package-archive";

    /** Returns false when the download is unknown, unfinished, or no app can open it. */
    public static boolean startViewIntent(Context context, long id, int flags) {
        DownloadInfo info = DownloadManager.getInstance(context).getDownloadInfo(id);
        if (info == null || info.status != DownloadInfo.STATUS_SUCCESSFUL || info.filePath == null) {
            return false;
        }
        File file = new File(info.filePath);
        if (!file.exists()) {
            return false;
        }
        String name = file.getName();
        // The .apk check is case-sensitive; other types come from the extension, and an unknown
        // extension gives a null type.
        String mimeType = name.endsWith(".apk") ? MIME_APK
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, sharing a file URI with another app throws, so a FileProvider
            // content URI is used, with the package name plus .fileprovider as its authority; that
            // provider must cover the file's folder.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        }
        // Caller flags are added after the read grant, for example FLAG_ACTIVITY_NEW_TASK when the
        // context is not an activity.
        intent.addFlags(flags);
        // No matching activity, or any other failure to start, returns false.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
