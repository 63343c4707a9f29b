/*
 * Adapts the host app's services to the update module's dependency interface. Each method forwards
 * to a host helper: downloads, settings, app info, logging, network, toasts. The update code
 * therefore never touches those helpers directly. One instance is created up front and shared
 * through getInstance. The two bind-app methods look up a download record by path and act only
 * when it finished successfully and its file is still on disk. Upgrade installation either hands
 * the APK to a service client on one channel or launches the system package installer through a
 * view intent.
 */
package com.alvabex.android.tv.business.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.module.container.AppServiceManager;
import com.demo.client.ServiceClient;
import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.BaseAppInfo;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.monitor.ErrorReporter;
import com.alvabex.android.common.businesslib.common.network.NetHostUtils;
import com.alvabex.android.common.businesslib.common.network.NetworkStatus;
import com.alvabex.android.common.businesslib.common.util.HttpUtils;
import com.alvabex.android.common.businesslib.legacy.download.DownloadLinkHelper;
import com.alvabex.android.foundation.download.download.DownloadInfo;
import com.alvabex.android.foundation.download.download.DownloadManager;
import com.alvabex.android.foundation.download.download.DownloadUtils;
import com.alvabex.android.tv.hostbase.service.update.IUpdateHelper;
import com.alvabex.android.tv.hostbase.service.update.IUpdateService;
import com.alvabex.android.tv.update.IUpdateDepend;
import com.alvabex.hostcommon.proxy.common.applog.AppLogCompat;
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils;
import com.alvabex.hostcommon.proxy.utils.ToastUtils;

import java.io.File;

import org.json.JSONObject;

public class UpdateDependImpl implements IUpdateDepend {
    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static UpdateDependImpl instance = new UpdateDependImpl();

    public static UpdateDependImpl getInstance() {
        return instance;
    }

    @Override
    public boolean isBindAppDownloadSuccess(Context context, String filePath) {
        DownloadInfo downloadInfo = DownloadManager.getInstance(context).getDownloadInfo(filePath);
        // A null record, or one with no stored file path, means no task was ever created, so the
        // method reports false.
        boolean downloadTaskCreate = downloadInfo != null && !StringUtils.isEmpty(downloadInfo.filePath);
        if (!downloadTaskCreate) {
            return false;
        } else {
            // Status alone is not enough: a successful record whose file was later deleted still
            // yields false.
            File file = new File(downloadInfo.filePath);
            // 下载完毕且文件存在
            return downloadInfo.status == DownloadInfo.STATUS_SUCCESSFUL && file.exists();
        }
    }

    @Override
    public void handleBindAppOpen(Context context, String filePath) {
        DownloadInfo downloadInfo = DownloadManager.getInstance(context).getDownloadInfo(filePath);
        boolean downloadTaskCreate = downloadInfo != null && !StringUtils.isEmpty(downloadInfo.filePath);
        // Returns silently when no task exists. Nothing is opened either while the download is
        // unfinished or once the file is gone.
        if (!downloadTaskCreate) {
            return;
        } else {
            File file = new File(downloadInfo.filePath);
            // 下载完毕且文件存在
            if (downloadInfo.status == DownloadInfo.STATUS_SUCCESSFUL && file.exists()) {
                // Opens the finished download by its record id and passes the new-task flag, since
                // the context here need not be an Activity.
                DownloadUtils.startViewIntent(context, downloadInfo.id, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
    }

    @Override
    public long downloadUrlLink(String url, String name, Context context, boolean isShowError, boolean isShowComplete, boolean showToast, boolean isApp, JSONObject extra) {
        return DownloadLinkHelper.downloadUrlLink(url, name, context, isShowError, isShowComplete, showToast, isApp, extra);
    }

    @Override
    public Intent getUpdateActivityIntent(Context context) {
        return AppServiceManager.get(IUpdateService.class).getUpdateActivityIntent(context);
    }

    @Override
    public int checkApiException(Context context, Throwable th) {
        // Maps a request failure to an integer error code through the HTTP helper.
        return HttpUtils.getErrorCode(context, th);
    }

    @Override
    public void onEventV3(String event, String... params) {
        AppLogCompat.onEventV3(event, params);
    }

    @Override
    public void onEventV3(String event, JSONObject params) {
        AppLogCompat.onEventV3(event, params);
    }

    @Override
    public void toast(Context context, String msg) {
        ToastUtils.showCenterToast(context, msg);
    }

    @Override
    public boolean isNetworkOn() {
        return NetworkStatus.isNetworkOn();
    }

    @Override
    public int getManifestVersionCode() {
        return HostApplicationUtils.getManifestVersionCode();
    }

    @Override
    public int getUpdateVersionCode() {
        return HostApplicationUtils.getUpdateVersionCode();
    }

    @Override
    public String getPackageName() {
        return BaseApplication.getInst().getPackageName();
    }

    @Override
    public String getStringAppName() {
        return BaseApplication.getInst().getAppName();
    }

    @Override
    public String getChannel() {
        return BaseApplication.getInst().getChannel();
    }

    @Override
    public int getAid() {
        return HostApplicationUtils.getAid();
    }

    @Override
    public boolean isMw() {
        // True only when the host aid equals this one fixed value; every other aid yields false.
        return HostApplicationUtils.getAid() == 451453;
    }

    @Override
    public boolean getCheckChannelEnabled() {
        // Feature switches are read from the shared settings each call, so changed settings take
        // effect without restarting the update module.
        return AppSettings.getInstance().checkChannelEnabled.enable();
    }

    @Override
    public boolean getUpdateVideoPauseEnabled() {
        return AppSettings.getInstance().updateVideoPause.enable();
    }

    @Override
    public int getLastVersion() {
        return BaseAppInfo.getInstance().getLastVersion();
    }

    @Override
    public String interceptDownloadUrl(String downloadUrl) {
        // Download URLs pass through the host resolver before the update module uses them.
        return NetHostUtils.resolveDefaultUrl(downloadUrl);
    }

    @Override
    public String getUrl() {
        // The channel config supplies the API host, placed between the https scheme and the fixed
        // check_version/v6 path.
        return "https://" + ChannelConfig.getApiHost() + "/check_version/v6/";
    }

    @Override
    public String getResp(String url) {
        return NetworkStatus.fetchResponse(-1, url);
    }

    @Override
    public void monitorDuration(String key, String extra, float duration) {
        ErrorReporter.monitorDuration(key, extra, duration);
    }

    @Override
    public IUpdateHelper.OnVersionRefreshListener getRefreshListener() {
        // The shared app-info object itself serves as the listener told when version data
        // refreshes.
        return BaseAppInfo.getInstance();
    }

    private static boolean installApk(final Context context, final String apkPath) {
        // A null context or empty path returns false without contacting the service client.
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return false;
        }
        // Any throwable from the client, errors included, becomes false, so callers only ever see
        // a boolean.
        try {
            return ServiceClient.getInstance(context).installApk(apkPath);
        } catch (Throwable e) {
            return false;
        }
    }


    @Override
    public void installApk4Upgrade(Context context, File apkFile) {
        // On this channel the APK goes to the service client, its boolean result is discarded, and
        // the system installer intent is never built.
        if (NetHostUtils.isAnhuiChannel()) {
            installApk(context, apkFile.getPath());
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        // From API 24 a raw file URI can't be shared with another app. So the file is exposed
        // through the FileProvider, using the package name plus .fileprovider as authority. Read
        // permission on that URI is then granted through the intent flag.
        if (android.os.Build.VERSION.SDK_INT >= 24) { //7.0
            Uri apkUri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", apkFile);
            intent.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Older releases still accept a plain file URI for the installer.
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        }
        try {
            // The new-task flag lets the installer start from a non-Activity context; if starting
            // fails, nothing is installed and no error reaches the caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    @Override
    public int getLogoRes() {
        return R.drawable.tabs_icon_launcher;
    }
}
