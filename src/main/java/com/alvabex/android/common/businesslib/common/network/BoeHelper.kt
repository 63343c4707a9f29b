/*
 * Holds developer environment switches in DevUtils preferences and wipes local app state when they
 * change. The environment and BOE setters save their key with commit and then call clearCaches,
 * which deletes shared prefs, the cache, databases and webview folders, device ids and external
 * storage folders. restartApp then schedules a relaunch and kills the process. The BOE switch is
 * read only once per process through a lazy value, so a new value shows only after a restart. Most
 * reads return defaults while ConfigGate is off, and isLogPath matches request paths against a
 * fixed list.
 */
package com.alvabex.android.common.businesslib.common.network

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import com.bytedance.common.utility.Logger
import com.alvabex.android.common.businesslib.common.app.BaseApplication
import com.alvabex.android.common.businesslib.common.util.ConfigGate
import com.alvabex.android.common.businesslib.common.util.DevUtils
import com.alvabex.hostcommon.proxy.utils.ActivityStack
import com.alvabex.android.tv.hook.PrivacyApiHookHelper
import com.alvabex.storage.file.EnvironmentUtils
import com.pluto.Pluto
import com.pluto.PlutoFile
import com.ss.android.deviceregister.DeviceRegisterManager
import java.io.File
import kotlin.jvm.JvmStatic

object BoeHelper {
    private const val KEY_TT_ENV = "key_tt_env"
    private const val KEY_IS_BOE_CDN = "key_boe_cdn"
    private const val KEY_BOE_OPEN = "key_boe_open"
    private const val KEY_PPE_OPEN = "key_ppe_open"

    /**
     * Exact request paths that isLogPath recognizes; only initLogPaths adds to it, and that runs
     * from init.
     */
    private val logPaths = ArrayList<String>()

    init {
        initLogPaths()
    }

    @JvmStatic
    fun setBoeOpen(context: Context, isBoeOpen: Boolean) {
        // When the gate is off, nothing is written and no caches are cleared.
        if (!ConfigGate.isEnabled()) {
            return
        }
        val prefs = DevUtils.getInstance()
        // commit writes synchronously, so the value is stored before clearCaches starts deleting
        // files.
        prefs.getSharedPreferences().edit().putBoolean(KEY_BOE_OPEN, isBoeOpen).commit()
        clearCaches()
    }

    @JvmStatic
    fun setTtEnv(env: String) {
        val prefs = DevUtils.getInstance()
        // Unlike setBoeOpen, this runs without the ConfigGate check, yet getTtEnv still returns an
        // empty string while the gate is off.
        prefs.getSharedPreferences().edit().putString(KEY_TT_ENV, env).commit()
        clearCaches()
    }

    @JvmStatic
    fun setBoeCdnEnabled(isEnabled: Boolean) {
        val prefs = DevUtils.getInstance()
        // Only stores the flag; no caches are cleared, and isBoeCdnEnabled reads false whenever
        // ConfigGate is off.
        prefs.putBoolean(KEY_IS_BOE_CDN, isEnabled)
    }

    @JvmStatic
    fun isBoeCdnEnabled(): Boolean {
        if (!ConfigGate.isEnabled()) {
            return false
        }
        val prefs = DevUtils.getInstance()
        return prefs.getBoolean(KEY_IS_BOE_CDN, false)
    }

    /**
     * 检查boe开关是否打开
     */
    @JvmStatic
    fun isBoeOpen(): Boolean {
        // Returns the value captured on first read in this process, so a later setBoeOpen is not
        // seen until the app restarts.
        return isBoeOpenCached()
    }

    @JvmStatic
    fun getTtEnv(): String {
        if (!ConfigGate.isEnabled()) {
            return ""
        }
        val prefs = DevUtils.getInstance()
        return prefs.getString(KEY_TT_ENV, "")
    }

    @JvmStatic
    fun setPpeOpen(isPpeOpen: Boolean) {
        // Neither PPE accessor checks ConfigGate, and changing it clears no caches.
        val prefs = DevUtils.getInstance()
        prefs.getSharedPreferences().edit().putBoolean(KEY_PPE_OPEN, isPpeOpen).commit();
    }

    @JvmStatic
    fun isPpeOpen(): Boolean {
        val prefs = DevUtils.getInstance()
        return prefs.getBoolean(KEY_PPE_OPEN, false)
    }

    @JvmStatic
    fun clearCaches() {
        // Preferences go first, then the cache, databases and app_webview under the app data path,
        // the external cache if present, and finally device ids and external storage folders.
        clearSharedPrefs()
        FileCleaner.delete(BaseApplication.getInst().cacheDir)
        FileCleaner.delete(File("/data/data/" + BaseApplication.getInst().getPackageName() + "/databases/"))
        FileCleaner.delete(File("/data/data/" + BaseApplication.getInst().getPackageName() + "/app_webview/"))
        // getExternalCacheDir returns null when external storage is unavailable, so it is checked
        // before deleting.
        if (BaseApplication.getInst().getExternalCacheDir() != null) {
            FileCleaner.delete(BaseApplication.getInst().getExternalCacheDir())
        }
        clearDeviceAndStorage()
    }

    @JvmStatic
    fun restartApp(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // NEW_TASK is needed because the relaunch is fired by the alarm from outside any activity,
        // and CLEAR_TOP makes it start from the launch activity.
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val restartIntent = PendingIntent.getActivity(
                context, 1, intent,
                PendingIntent.FLAG_IMMUTABLE
        )
        // Other activities are finished before the alarm is set and the process is killed.
        finishOtherActivities()
        val mgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // KitKat and newer use setExact; older devices go through setAlarmSafely, which may skip
        // the alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 500, restartIntent) // 500毫秒后重启应用
        } else {
            setAlarmSafely(mgr, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 500, restartIntent) // 500毫秒后重启应用
        }
        // The alarm must be set before this line; the new process started about 500 ms later also
        // reads the BOE switch afresh.
        Process.killProcess(Process.myPid())
    }

    @JvmStatic
    fun isLogPath(path: String): Boolean {
        // Exact string match: "/monitor/collect/" matches, but "/monitor/collect" or a path with a
        // query string does not.
        return logPaths.contains(path)
    }

    private fun initLogPaths() {
        logPaths.add("/monitor/collect/")
        logPaths.add("/service/2/log_settings/")
        logPaths.add("/service/2/app_log/")
        logPaths.add("/applog/monitor/")
        logPaths.add("/bytedance/log/")
    }

    private fun clearSharedPrefs() {
        // Blocks the calling thread for 200 ms before any file is deleted.
        Thread.sleep(200)
        val sharedPrefsPath = "/data/data/" + BaseApplication.getInst().getPackageName() + "/shared_prefs"
        val sharedPrefsDir: File = PlutoFile(sharedPrefsPath)
        if (sharedPrefsDir.isDirectory) {
            val fileList: Array<File>? = sharedPrefsDir.listFiles()
            if (fileList != null) {
                for (file in fileList) {
                    // Files whose name contains plugin_meta or main_app_debug are kept; every
                    // other file in shared_prefs is deleted.
                    if (file.isFile && file.exists() && !file.name.contains("plugin_meta") && !file.name.contains(
                            "main_app_debug"
                        )
                    ) {
                        Logger.d("XGBoeHelper", "deleteSharedPrefs:" + file.getName())
                        file.delete()
                    }
                }
            }
        }
        val plutoDir = Pluto.getPlutoDir(BaseApplication.getInst())
        if (plutoDir != null) {
            if (plutoDir.exists()) {
                val files = plutoDir.listFiles()
                if (files != null) {
                    for (file in files) {
                        if (!file.name.contains("plugin_meta") && !file.name.contains("main_app_debug")) {
                            Logger.d("XGBoeHelper", "deleteSharedPrefs:" + file.getName())
                            file.delete()
                        }
                    }
                }
                // The directory itself is deleted after its files.
                plutoDir.delete();
            }
        }
        if (Logger.debug()) Logger.d("XGBoeHelper", "deleteSharedPrefs")
    }

    private fun setAlarmSafely(mgr: AlarmManager, type: Int, time: Long, pi: PendingIntent) {
        // When the privacy check fails, the exception is reported and no alarm is set, so on those
        // older devices the process is killed with no relaunch scheduled.
        if (!PrivacyApiHookHelper.isPrivacyOk()) {
            PrivacyApiHookHelper.uploadException()
            return
        }
        mgr.set(type, time, pi)
    }

    private fun clearDeviceAndStorage() {
        DeviceRegisterManager.clearDidAndIid(
            BaseApplication.getInst(),
            System.currentTimeMillis().toString()
        )
        // Removes three folders on the SD card path: the app's own folder under Android/data, the
        // same folder for another fixed package, and one at the SD card root.
        var curBundlesPath: String = EnvironmentUtils.getSDCardPath() + "/Android/data/" + BaseApplication.getInst()
            .getPackageName() + "/bytedance/"
        FileCleaner.delete(File(curBundlesPath))

        curBundlesPath =
            EnvironmentUtils.getSDCardPath() + "/Android/data/com.snssdk.api/bytedance/"
        FileCleaner.delete(File(curBundlesPath))

        curBundlesPath = EnvironmentUtils.getSDCardPath() + "/bytedance/"
        FileCleaner.delete(File(curBundlesPath))
    }

    /**
     * 首次读取后缓存boe开关
     */
    private val boeOpenAtFirstRead: Boolean by lazy {
        // If the gate is off at first read, false stays cached for the rest of the process even if
        // the gate turns on later.
        if (!ConfigGate.isEnabled()) {
            false
        } else {
            val prefs = DevUtils.getInstance()
            prefs.getBoolean(KEY_BOE_OPEN, false)
        }
    }

    private fun isBoeOpenCached(): Boolean {
        return boeOpenAtFirstRead
    }

    private fun finishOtherActivities() {
        val activityStack = ActivityStack.getActivityStack()
        val launchClass = BaseApplication.getInst().launchClass

        // The last stack entry is skipped; with three activities only indices 0 and 1 are checked,
        // and an empty stack gives -1 and no iterations.
        val size = activityStack.size - 1
        for (i in 0 until size) {
            val activity = activityStack[i]
            val isActivity = launchClass?.isInstance(activity) == true
            // Activities that are instances of launchClass stay open; when launchClass is null
            // nothing is finished.
            if (launchClass != null && !isActivity) {
                activity.finish()
            }
        }
    }
}
