/*
 * Guards app startup against repeated early crashes. checkAndFix reads the last start time and
 * fail count from startup.json and counts starts that follow each other within fixDelayMillis.
 * When that count passes the limit, or equals 2 once unless disabled_one is set, it installs a
 * Handler callback that waits for the first component launch. That callback either opens
 * UrgentActivity and kills the process, or runs FixExecutor and tells the HotfixHost. When no hook
 * is installed, a delayed task resets the count once the process has lived fixDelayMillis and
 * stores device id and channel; all state sits in static fields shared by these methods.
 */
package com.bytedance.urgent;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import com.alvabex.android.tv.hook.ClassLoaderHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class UrgentGuard {

    /**
     * Two starts closer together than this count as one more crash-loop step: 10 s on API 22 and
     * later, 20 s before.
     */
    static final long fixDelayMillis = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? 10000 : 20000;

    static boolean enabled;

    private static long lastStartTime;

    /**
     * Number of starts in the current quick run; saved to startup.json, and reset to 0 by
     * scheduleFix or once it passes the limit.
     */
    static int failCount;

    static String deviceId, channel;

    /**
     * Only ever read from startup.json; disabled turns off loop detection and cached settings,
     * disabledOne turns off the single-crash hook.
     */
    private static boolean disabled, disabledOne;

    /**
     * Set through setCallback; onComponentStart and applyFix use it without a null check, so it
     * must be set before a hook can fire.
     */
    static HotfixHost callback;

    private static String filesDirPath;


    public static boolean tryFix(Context context) {
        // A limit of 2 makes the third quick start count as a crash loop.
        return UrgentGuard.checkAndFix(context, 2);
    }

    /**
     * Needs a files dir; returns true only when a hook was installed, and in that case no reset
     * task or log upload is scheduled for this start.
     */
    public static boolean checkAndFix(Context context, int maxFailCount) {
        if (getFilesDirPath(context) == null) {
            return false;
        }
        // Must run before isCrashLoop, which builds on the stored count and time.
        loadStartupState(context);

        if (UrgentGuard.isCrashLoop(context, maxFailCount)) {
            if (UrgentGuard.installMessageHook(true)) {
                return true;
            }
        } else if (!disabledOne && failCount == 2) {
            if (UrgentGuard.installMessageHook(false)) {
                return true;
            }
        }

        // Reached whenever no hook was installed, including when the reflection failed.
        UrgentGuard.scheduleFix(context);

        UrgentEventLog.scheduleUpload(context);
        return false;
    }

    public static void setCallback(HotfixHost cb) {
        callback = cb;
    }

    // Hands the cached settings to the callback once, then deletes the cache file
    public static void loadSettings(Context context, final SettingsFetcher.Callback callback) {
        if (disabled || getFilesDirPath(context) == null) {
            callback.onResult(null);
            return;
        }
        final String response = AppFiles.readFile(context, "urgent_settings");
        UrgentLog.log("settings response 从本地get成功:\n" + response);
        callback.onResult(response);
        // The file is removed only when it held something, and on a pool thread so the caller does
        // not wait on disk.
        if (!TextUtils.isEmpty(response)) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // getFilesDirPath ends with a separator, so plain concatenation gives the file
                    // path.
                    AppFiles.deleteRecursively(new File(getFilesDirPath(context) + "urgent_settings"));
                }
            });
        }
    }

    /**
     * Also updates and saves the state. Example with limit 2 and a stored failCount of 2: a start
     * 5 s after the last gives count 3, which is over the limit, so failCount is saved as 0 and
     * true is returned; a start 30 s after the last gives count 1 and false.
     */
    private static boolean isCrashLoop(Context context, int maxFailCount) {
        if (disabled)
            return false;
        long timeNow = System.currentTimeMillis();
        long diff = timeNow - lastStartTime;
        int count;
        if (diff < fixDelayMillis) {
            count = failCount + 1;
        } else {
            count = 1;
        }
        failCount = count > maxFailCount ? 0 : count;
        lastStartTime = timeNow;

        saveStartupState(context);
        UrgentLog.log("FailCount: " + failCount + ", sLastStart: " + lastStartTime);
        return count > maxFailCount;
    }

    /**
     * Replaces mCallback on the Handler held in ActivityThread's mH field; any reflection failure
     * is logged and gives false. isCrash tells onComponentStart which of the two cases installed
     * the hook.
     */
    private static boolean installMessageHook(final boolean isCrash) {
        try {
            final Class<?> activityThreadClass = ClassLoaderHelper.forName("android.app.ActivityThread");
            final Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            final Object activityThread = currentActivityThread.invoke(null);
            final Field mHField = activityThreadClass.getDeclaredField("mH");
            mHField.setAccessible(true);
            final Object handler = mHField.get(activityThread);
            final Field callbackField = Handler.class.getDeclaredField("mCallback");
            callbackField.setAccessible(true);
            callbackField.set(handler, new Handler.Callback() {
                int componentStarts = 0;
                @Override
                public boolean handleMessage(Message msg) {
                    // Only the first two messages are looked at; once a decision is made
                    // componentStarts is pinned at 2, so onComponentStart runs at most once.
                    if (componentStarts < 2) {
                        componentStarts += 1;
                        final int isActivity = UrgentGuard.classifyMessage(msg);
                        UrgentLog.log("hasComponentStart=" + componentStarts + ", msg.wat=" + msg.what + ",isActivity=" + isActivity);
                        if (isActivity != 0) {
                            UrgentGuard.onComponentStart(isActivity == 1, isCrash);
                            componentStarts = 2;
                        } else if (componentStarts == 2) {
                            UrgentGuard.onComponentStart(false, isCrash);
                        }
                    }
                    // Returning false lets the framework handle every message as usual.
                    return false;
                }
            });
            return true;
        } catch (Throwable t) {
            UrgentLog.log("doProxy Throwable" + t.getMessage());
        }
        return false;
    }

    // After the delay, resets the fail count and stores device id and channel if still missing
    private static void scheduleFix(Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Living this long means the start did not crash, so the count starts
                        // over.
                        failCount = 0;
                        UrgentGuard.saveStartupState(context);
                        boolean gotDeviceId = false, gotChannel = false;
                        if (callback != null) {
                            // A value already cached or stored in the file is kept; the host is
                            // asked only when it is empty.
                            if (TextUtils.isEmpty(getDeviceId(context))) {
                                UrgentGuard.deviceId = callback.getDeviceId();
                                gotDeviceId = !TextUtils.isEmpty(UrgentGuard.deviceId);
                            }
                            if (TextUtils.isEmpty(getChannel(context))) {
                                UrgentGuard.channel = callback.getChannel();
                                gotChannel = !TextUtils.isEmpty(UrgentGuard.channel);
                            }
                            if (gotDeviceId || gotChannel) {
                                UrgentGuard.saveDelayConfig(context);
                            }
                        }
                    }
                });
            }
        }, UrgentGuard.fixDelayMillis);
    }

    // 1: activity start, -1: other component start, 0: not known yet
    static int classifyMessage(Message msg) {
        int ret = 0;
        if (msg.what == 100) { // launch activity
            ret = 1;
        } else if (msg.what == 113 || msg.what == 114 || msg.what == 133) {
            ret = -1;
        } else if (msg.what == 159) { // execute transaction
            try {
                final Class clsTransaction = ClassLoaderHelper.forName("android.app.servertransaction.ClientTransaction");
                // A message object of any other type counts as a non-activity start.
                if (!clsTransaction.isInstance(msg.obj)) {
                    return -1;
                }
                final Method methodGetState = clsTransaction.getDeclaredMethod("getLifecycleStateRequest");
                methodGetState.setAccessible(true);
                final Object state = methodGetState.invoke(msg.obj);
                if (state == null) {
                    // no lifecycle request, the component state is not known yet
                    return 0;
                } else {
                    // Only a resume request counts as an activity; any other request, or a
                    // reflection failure, counts as another component.
                    final Class clsResume = ClassLoaderHelper.forName("android.app.servertransaction.ResumeActivityItem");
                    ret = clsResume.isInstance(state) ? 1 : -1;
                }
            } catch (Throwable ignore) {
                ret = -1;
            }
        }

        return ret;
    }

    static void onComponentStart(boolean isActivity, boolean isCrash) {
        UrgentLog.log("onComponentStart: isActivity = " + isActivity);
        // The one-crash case always runs the fix whatever starts; the crash-loop case chooses by
        // component kind.
        if (failCount == 2 && !isCrash) {
            applyFix("one_crash");
        } else if (isActivity) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the host context may not be an activity;
            // the process is then killed so the original launch does not go on.
            Intent i = new Intent(callback.getContext(), UrgentActivity.class);
            if ((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            callback.getContext().startActivity(i);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            applyFix("main_background");
        }
    }

    /**
     * Runs FixExecutor on the calling thread; onUrgentFixDone is called once, either here or after
     * the pool retry.
     */
    private static void applyFix(final String reason) {
        try {
            UrgentLog.onFixStart();
            FixExecutor.execute(callback.getContext(), reason, null);
        } catch (NetworkOnMainThreadException exc) {
            // retry off the main thread; the host is told once the retry has run
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        FixExecutor.execute(callback.getContext(), reason, null);
                    } finally {
                        UrgentLog.log("invoke onUrgentFixDone");
                        callback.onUrgentFixDone();
                    }
                }
            });
            return;
        } catch (Exception ignore) {
        }
        UrgentLog.log("invoke onUrgentFixDone");
        callback.onUrgentFixDone();
    }


    /**
     * A missing or unreadable file leaves deviceId and channel as they were.
     */
    private static void loadDelayConfig(Context context) {
        try {
            JSONObject json = new JSONObject(AppFiles.readFile(context, "urgent_delay_config"));
            deviceId = json.optString("did", "");
            channel = json.optString("channel", "");
        } catch (Exception ignore) {
        }
    }

    static void saveDelayConfig(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("did", getDeviceId(context));
            json.put("channel", getChannel(context));
            AppFiles.writeFile(context, "urgent_delay_config", json.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * On any read or parse failure the fields keep their current values; missing keys fall back to
     * 0 or false.
     */
    private static void loadStartupState(Context context) {
        try {
            JSONObject json = new JSONObject(AppFiles.readFile(context, "startup.json"));
            lastStartTime = json.optLong("LastStart", 0);
            failCount = json.optInt("FailCount", 0);
            disabled = json.optBoolean("disabled", false);
            disabledOne = json.optBoolean("disabled_one", false);
        } catch (Exception ignore) {
        }
    }

    /**
     * Errors are swallowed, so a failed write only loses this start's state.
     */
    static void saveStartupState(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("LastStart", lastStartTime);
            json.put("FailCount", failCount);
            json.put("disabled", disabled);
            json.put("disabled_one", disabledOne);
            AppFiles.writeFile(context, "startup.json", json.toString());
        } catch (Throwable ignore) {
        }
    }

    /**
     * Cached with a trailing separator; when there is no files dir nothing is cached, so every
     * call asks again.
     */
    static String getFilesDirPath(Context context) {
        if (TextUtils.isEmpty(filesDirPath)) {
            final File filesDir = context.getFilesDir();
            if (filesDir == null) {
                return null; // no files dir: urgent handling is skipped
            } else {
                filesDirPath = filesDir.getAbsolutePath() + File.separator;
            }
        }
        return filesDirPath;
    }

    /**
     * The file is read only while the cached value is empty, so a stored value never replaces one
     * already set.
     */
    static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId))
            loadDelayConfig(context);
        return deviceId;
    }

    static String getChannel(Context context) {
        if (TextUtils.isEmpty(channel))
            loadDelayConfig(context);
        return channel;
    }
}
