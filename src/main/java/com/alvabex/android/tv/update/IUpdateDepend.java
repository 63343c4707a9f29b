/*
 * Host-side operations that the update module calls into: event reporting, an HTTP fetch, channel
 * and app identity, version codes, APK download and install, toasts, network state, and handling
 * of bound-app downloads. The two onEventV3 overloads take extras as either a JSON object or a
 * varargs list. getLastVersion returns an int here, while IUpdateHelper returns a String.
 */
package com.alvabex.android.tv.update;

import android.content.Context;
import android.content.Intent;

import com.alvabex.android.tv.hostbase.service.update.IUpdateHelper;

import java.io.File;

import org.json.JSONObject;

public interface IUpdateDepend {

    void onEventV3(String event, JSONObject param);

    String getResp(String url);

    boolean getCheckChannelEnabled();

    String getChannel();

    int getAid();

    String getPackageName();

    int getUpdateVersionCode();

    int getManifestVersionCode();

    Intent getUpdateActivityIntent(Context context);

    String getUrl();

    void monitorDuration(String key, String extra, float duration);

    int getLogoRes();

    int checkApiException(Context context, Throwable e);

    /**
     * Starts a download of url under name; the flags choose error, completion and toast feedback,
     * and the returned long comes from the host.
     */
    long downloadUrlLink(String url, String name,
                         Context context, boolean isShowError,
                         boolean isShowComplete, boolean showToast,
                         boolean isApp, JSONObject extra);

    void installApk4Upgrade(Context context, File file);

    boolean getUpdateVideoPauseEnabled();

    void toast(Context context, String tip);

    boolean isMw();

    void onEventV3(String event, String... extraV3Params);

    int getLastVersion();

    IUpdateHelper.OnVersionRefreshListener getRefreshListener();

    boolean isNetworkOn();

    String interceptDownloadUrl(String url);

    String getStringAppName();

    boolean isBindAppDownloadSuccess(Context context, String filePath);

    void handleBindAppOpen(Context context, final String filePath);
}
