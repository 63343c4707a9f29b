/*
 * Declares the contract for update handling: whether an update is forced, version and pre-download
 * timing queries, starting an update check or a pre-download, exit handling, showing the update
 * dialog and returning the downloaded APK. A nested listener is called back when the version
 * information is refreshed.
 */
package com.alvabex.android.tv.hostbase.service.update;

import android.app.Activity;

import java.io.File;

public interface IUpdateHelper {

    boolean isForceUpdate();

    int getVersionCode();

    String getLastVersion();

    boolean needPreDownload();

    long getPreDownloadDelaySecond();

    int getPreDownloadDelayDays();

    int getLatency();

    boolean isCurrentVersionOut();

    void startCheckUpdate();

    void startPreDownload();

    void onExit();

    void showUpdateAvailDialog(Activity activity, boolean buttonClickable);

    File getUpdateReadyApk();

    public interface OnVersionRefreshListener {

        void onVersionRefreshed();
    }
}
