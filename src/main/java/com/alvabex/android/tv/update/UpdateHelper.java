/*
 * Checks the server for a newer version, offers it, and downloads and installs its APK, all
 * through the static IUpdateDepend, which initUpdateDepend must set first. startCheckUpdate runs
 * checkVersion on the single worker thread, and checkVersion fills the version fields under the
 * instance lock. When the server's update version code is above the app's, offerUpdate opens the
 * update screen after the server's latency and schedules the pre-download. Downloads run on the
 * same worker, so a check and a download never overlap. Toasts and listener results come back to
 * the main thread through mMainHandler.
 */
package com.alvabex.android.tv.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.alvabex.android.tv.R;
import com.alvabex.android.tv.hostbase.service.update.IUpdateHelper;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The update engine. It asks the server at IUpdateDepend.getUrl() for the newest version, offers it
 * on the update screen when its update version code is above the app's, pre-downloads it when the
 * server asks, downloads it through the depend and hands the APK to the depend's installer.
 */
public class UpdateHelper implements IUpdateHelper {
    /**
     * Keys of the extras bundle: buildExtras writes them, offerUpdate passes them to the update
     * activity as intent extras, and bindUpdateViews reads them.
     */
    public static final String EXTRA_TITLE = "update_title";
    public static final String EXTRA_VERSION_NAME = "update_version_name";
    public static final String EXTRA_UPDATE_INFO = "update_info";
    public static final String EXTRA_FORCE_UPDATE = "update_force";

    /** Listens to a download started from the update screen; called on the main thread. */
    public interface DownloadListener {
        void onDownloadFinished(boolean success);
    }

    private static final String PREFS = "update_helper";
    /**
     * One day in milliseconds (86,400,000), used to turn the server's delay in days into a time
     * span.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Set by initUpdateDepend. While it is null, the public entry points that check it return
     * early, but bindUpdateViews and the worker steps assume it is set.
     */
    private static IUpdateDepend sDepend;
    /**
     * Created lazily by getInstance, normally with the application context, so the singleton does
     * not hold on to an activity.
     */
    private static UpdateHelper sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so checks, pre-downloads and downloads run one after another in the order
     * they were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final SharedPreferences mPrefs;

    /**
     * Refuses a second check while one is pending. It is cleared in a finally block on the worker.
     */
    private volatile boolean mChecking;
    private volatile int mCheckErrorCode;
    /**
     * Fields from the data object of the last successful check. checkVersion writes them together
     * under the instance lock, and the synchronized getters read them. A missing key leaves 0,
     * false or the empty string that optString returns.
     */
    private int mUpdateVersionCode;
    private String mVersionName;
    private String mTitle;
    private String mUpdateInfo;
    private String mDownloadUrl;
    private boolean mForceUpdate;
    private boolean mPreDownload;
    private long mPreDownloadDelaySecond;
    private int mPreDownloadDelayDays;
    private int mLatency;

    /**
     * startPreDownload posts this on the main handler and onExit removes it. When it fires it only
     * hands the download to the worker, so the main thread never waits on the network, and it
     * passes showError as false for this silent download.
     */
    private final Runnable mPreDownloadTask = new Runnable() {
        @Override
        public void run() {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    downloadApk(false);
                }
            });
        }
    };

    private UpdateHelper(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static IUpdateDepend getDepend() {
        return sDepend;
    }

    public static void initUpdateDepend(IUpdateDepend depend) {
        sDepend = depend;
    }

    /**
     * Synchronized so that two threads cannot each create an instance. The first caller's context
     * is the one kept and later contexts are ignored; the given context is used only when it has
     * no application context.
     */
    public static synchronized UpdateHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** The error code of the last failed check as checkApiException mapped it; 0 after a success. */
    public int getCheckErrorCode() {
        return mCheckErrorCode;
    }

    @Override
    public synchronized boolean isForceUpdate() {
        return mForceUpdate;
    }

    @Override
    public synchronized int getVersionCode() {
        return mUpdateVersionCode;
    }

    @Override
    public synchronized String getLastVersion() {
        return mVersionName;
    }

    @Override
    public synchronized boolean needPreDownload() {
        // True only when the server asked for a pre-download and its version is newer than the
        // app's.
        return mPreDownload && isCurrentVersionOut();
    }

    @Override
    public synchronized long getPreDownloadDelaySecond() {
        return mPreDownloadDelaySecond;
    }

    @Override
    public synchronized int getPreDownloadDelayDays() {
        return mPreDownloadDelayDays;
    }

    @Override
    public synchronized int getLatency() {
        return mLatency;
    }

    @Override
    public synchronized boolean isCurrentVersionOut() {
        // Compares the server's update version code with the app's own: for example, 820 from the
        // server against 810 installed gives true. Before any check the field is 0, which is not
        // above a positive app code.
        return sDepend != null && mUpdateVersionCode > sDepend.getUpdateVersionCode();
    }

    /** Checks in the background; a newer version is offered on the update screen. */
    @Override
    public void startCheckUpdate() {
        // Returns without checking when no depend is set or a check is already pending. mChecking
        // is set here on the caller's thread, so a second call made before the worker starts is
        // also refused.
        if (sDepend == null || mChecking) {
            return;
        }
        mChecking = true;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // checkVersion returns true only for a newer version. A failed request or a
                    // failed parse returns false and nothing is offered.
                    if (checkVersion()) {
                        offerUpdate();
                    }
                } finally {
                    // Inside finally, so an exception thrown by the listener or by offerUpdate
                    // still lets the next check run.
                    mChecking = false;
                }
            }
        });
    }

    /**
     * Schedules a silent download of the new version after the server's delay, once the version
     * has been known for the server's number of days.
     */
    @Override
    public void startPreDownload() {
        // Does nothing when the server did not ask for a pre-download, when the version is not
        // newer, or when the APK is already complete.
        if (!needPreDownload() || getUpdateReadyApk() != null) {
            return;
        }
        // The first-seen time is stored per version code, so a newer version starts its count of
        // days again. A stored 0 means the version has not been seen yet.
        String key = "first_seen_" + getVersionCode();
        long firstSeen = mPrefs.getLong(key, 0);
        if (firstSeen == 0) {
            firstSeen = System.currentTimeMillis();
            mPrefs.edit().putLong(key, firstSeen).apply();
        }
        // Waits until the days have passed since the version was first seen: with 2 days,
        // 172,800,000 ms must have elapsed, and a later call retries. The int times long product
        // is computed as a long.
        if (System.currentTimeMillis() - firstSeen < getPreDownloadDelayDays() * DAY_MILLIS) {
            return;
        }
        // Removing the task first means only one stays pending however often this runs. The delay
        // is the server's value in seconds, so 30 gives 30,000 ms.
        mMainHandler.removeCallbacks(mPreDownloadTask);
        mMainHandler.postDelayed(mPreDownloadTask, getPreDownloadDelaySecond() * 1000);
    }

    /** Cancels a pre-download that has not started yet. */
    @Override
    public void onExit() {
        // A download that has already been handed to the worker keeps running.
        mMainHandler.removeCallbacks(mPreDownloadTask);
    }

    @Override
    public void showUpdateAvailDialog(final Activity activity, boolean buttonClickable) {
        // Returns before building the dialog when the activity is missing or finishing, or when no
        // depend is set.
        if (activity == null || activity.isFinishing() || sDepend == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_update, null);
        // Extras come from the current fields, and the later button dismisses the dialog instead
        // of finishing an activity.
        bindUpdateViews(root, buildExtras(), new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
        // Both buttons follow buttonClickable, so with false the dialog shows the offer but
        // neither button acts.
        root.findViewById(R.id.btn_update).setEnabled(buttonClickable);
        root.findViewById(R.id.btn_update_later).setEnabled(buttonClickable);
        dialog.setContentView(root);
        // A forced update cannot be cancelled with the back key, and bindUpdateViews has also
        // hidden its later button.
        dialog.setCancelable(!isForceUpdate());
        dialog.show();
        sDepend.onEventV3("update_popup_show", "version", String.valueOf(getVersionCode()));
    }

    /** The downloaded APK of the new version, or null while it is not completely downloaded. */
    @Override
    public File getUpdateReadyApk() {
        if (sDepend == null || !isCurrentVersionOut()) {
            return null;
        }
        File apk = getApkFile();
        // The depend decides whether the download is complete for this path; the file merely
        // existing is not enough.
        return sDepend.isBindAppDownloadSuccess(mContext, apk.getPath()) ? apk : null;
    }

    /**
     * Downloads the new version in the background and installs it; an APK already downloaded is
     * installed at once.
     */
    public void startDownload(final DownloadListener listener) {
        if (sDepend == null) {
            return;
        }
        // With no network the download fails at once, unless a complete APK is already there.
        if (!sDepend.isNetworkOn() && getUpdateReadyApk() == null) {
            toast(R.string.update_no_network);
            notifyDownload(listener, false);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // downloadApk returns true at once for a complete APK, so a ready APK goes
                // straight to the installer, which is called from the worker thread.
                boolean success = downloadApk(false);
                if (success) {
                    sDepend.installApk4Upgrade(mContext, getApkFile());
                } else {
                    toast(R.string.download_failed);
                }
                // The listener always hears the outcome on the main thread, after either the
                // install call or the failure toast.
                notifyDownload(listener, success);
            }
        });
    }

    /** Fills the update views (the screen's and the dialog's) from the extras. */
    void bindUpdateViews(View root, Bundle args, final Runnable onLater) {
        // Null arguments fall back to the helper's own fields, the same as for the dialog.
        if (args == null) {
            args = buildExtras();
        }
        android.widget.ImageView logo = root.findViewById(R.id.iv_update_logo);
        logo.setImageResource(sDepend.getLogoRes());
        String title = args.getString(EXTRA_TITLE);
        // An empty title from the server is replaced by the update_title string filled with the
        // app's name.
        if (TextUtils.isEmpty(title)) {
            title = mContext.getString(R.string.update_title, sDepend.getStringAppName());
        }
        ((android.widget.TextView) root.findViewById(R.id.tv_update_title)).setText(title);
        ((android.widget.TextView) root.findViewById(R.id.tv_update_version)).setText(
                mContext.getString(R.string.update_version, args.getString(EXTRA_VERSION_NAME, "")));
        ((android.widget.TextView) root.findViewById(R.id.tv_update_info)).setText(args.getString(EXTRA_UPDATE_INFO, ""));
        final UpdateButton update = root.findViewById(R.id.btn_update);
        final UpdateButton later = root.findViewById(R.id.btn_update_later);
        // The label is chosen once, at bind time: install when the APK is complete, download
        // otherwise.
        update.setText(getUpdateReadyApk() != null ? R.string.update_install : R.string.update_download);
        // A forced update hides the later button.
        later.setVisibility(args.getBoolean(EXTRA_FORCE_UPDATE) ? View.GONE : View.VISIBLE);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sDepend.onEventV3("update_popup_click", "action", "update");
                // The button is disabled during the download so repeated clicks do not queue more
                // downloads. The listener re-enables it with the label that the result calls for.
                update.setEnabled(false);
                update.setText(R.string.update_downloading);
                startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadFinished(boolean success) {
                        update.setEnabled(true);
                        update.setText(success ? R.string.update_install : R.string.update_download);
                    }
                });
            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sDepend.onEventV3("update_popup_click", "action", "later");
                onLater.run();
            }
        });
        update.requestFocus();
    }

    private boolean checkVersion() {
        long start = SystemClock.elapsedRealtime();
        try {
            // The query carries the app id, the package and both version codes, plus the channel
            // when the depend enables it.
            Uri.Builder builder = Uri.parse(sDepend.getUrl()).buildUpon()
                    .appendQueryParameter("aid", String.valueOf(sDepend.getAid()))
                    .appendQueryParameter("package", sDepend.getPackageName())
                    .appendQueryParameter("update_version_code", String.valueOf(sDepend.getUpdateVersionCode()))
                    .appendQueryParameter("manifest_version_code", String.valueOf(sDepend.getManifestVersionCode()));
            if (sDepend.getCheckChannelEnabled()) {
                builder.appendQueryParameter("channel", sDepend.getChannel());
            }
            String url = builder.build().toString();
            String resp = sDepend.getResp(url);
            if (resp == null) {
                // the depend answers null when the request failed
                throw new IOException("no response from " + url);
            }
            // A missing data object or malformed JSON throws and reaches the catch, the same as a
            // failed request.
            JSONObject data = new JSONObject(resp).getJSONObject("data");
            // The fields change together under the instance lock, so the synchronized readers
            // never see half an update.
            synchronized (this) {
                mUpdateVersionCode = data.optInt("update_version_code");
                mVersionName = data.optString("version_name");
                mTitle = data.optString("title");
                mUpdateInfo = data.optString("whatsnew");
                mDownloadUrl = data.optString("download_url");
                mForceUpdate = data.optInt("force_update") == 1;
                mPreDownload = data.optInt("pre_download") == 1;
                mPreDownloadDelaySecond = data.optLong("pre_download_delay_second");
                mPreDownloadDelayDays = data.optInt("pre_download_delay_days");
                mLatency = data.optInt("latency");
            }
            // Cleared only after a successful parse. The duration is reported with the outcome as
            // its label, for example error_5 for code 5.
            mCheckErrorCode = 0;
            sDepend.monitorDuration("update_check", "success", SystemClock.elapsedRealtime() - start);
        } catch (Throwable t) {
            // Any Throwable, including the IOException above, is mapped to an error code by the
            // depend and makes the check report no update.
            mCheckErrorCode = sDepend.checkApiException(mContext, t);
            sDepend.monitorDuration("update_check", "error_" + mCheckErrorCode, SystemClock.elapsedRealtime() - start);
            return false;
        }
        // The refresh listener runs on the worker thread after every successful parse, even when
        // the version is not newer.
        IUpdateHelper.OnVersionRefreshListener listener = sDepend.getRefreshListener();
        if (listener != null) {
            listener.onVersionRefreshed();
        }
        return isCurrentVersionOut();
    }

    private void offerUpdate() {
        // The extras are built now, on the worker, so the screen shows this check's values even if
        // a later check changes the fields before the delay ends.
        final Bundle extras = buildExtras();
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = sDepend.getUpdateActivityIntent(mContext);
                if (intent == null) {
                    return;
                }
                intent.putExtras(extras);
                // Needed because mContext is the application context, not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                sDepend.onEventV3("update_popup_show", "version", String.valueOf(getVersionCode()));
                // The pre-download is considered only after the update screen has been started.
                startPreDownload();
            }
        }, getLatency() * 1000L);
    }

    private synchronized Bundle buildExtras() {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_TITLE, mTitle);
        extras.putString(EXTRA_VERSION_NAME, mVersionName);
        extras.putString(EXTRA_UPDATE_INFO, mUpdateInfo);
        extras.putBoolean(EXTRA_FORCE_UPDATE, mForceUpdate);
        return extras;
    }

    private synchronized File getApkFile() {
        // One file per version under files/update, such as <package>_820.apk, so an APK for an
        // older version never counts as ready for a newer one.
        return new File(new File(mContext.getFilesDir(), "update"), sDepend.getPackageName() + "_" + mUpdateVersionCode + ".apk");
    }

    /** Runs on the single worker thread, where the depend's download runs to its end. */
    private boolean downloadApk(boolean showError) {
        // The pre-download also runs on this worker, so a later call after it has finished reuses
        // the APK.
        if (getUpdateReadyApk() != null) {
            return true;
        }
        if (TextUtils.isEmpty(mDownloadUrl)) {
            return false;
        }
        File apk = getApkFile();
        // The depend may rewrite the URL before the download. Success is then read back from the
        // depend for the same path.
        sDepend.downloadUrlLink(sDepend.interceptDownloadUrl(mDownloadUrl), apk.getPath(), mContext,
                showError, false, false, false, null);
        return sDepend.isBindAppDownloadSuccess(mContext, apk.getPath());
    }

    private void toast(final int resId) {
        // Posts to the main thread, so it can be called from the worker.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                sDepend.toast(mContext, mContext.getString(resId));
            }
        });
    }

    private void notifyDownload(final DownloadListener listener, final boolean success) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFinished(success);
            }
        });
    }
}
