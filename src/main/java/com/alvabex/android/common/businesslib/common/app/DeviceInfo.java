/*
 * Collects memory, storage, CPU, thread and file-descriptor figures for the current process and
 * device. reportDeviceInfo sends them as numbers in a JSON analytics event, and getUserData
 * returns them as string pairs attached to crash reports. Both paths use the same helpers:
 * fillStorageInfo for storage sizes, getProcStatus and getProcLimits for values parsed from the
 * process's /proc files, getCpuCoreCount for the sysfs core count, and getOpenFdCount for open
 * descriptors. reportDeviceInfo keeps a static CPU-time baseline between calls, so a rate needs at
 * least two calls. getUserData also adds every settings item as text.
 */
package com.alvabex.android.common.businesslib.common.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.bytedance.apm.util.b;
import com.bytedance.crash.AttachUserData;
import com.bytedance.crash.CrashType;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.tv.hook.ClassLoaderHelper;
import com.alvabex.storage.sp.BaseSettings;
import com.alvabex.storage.sp.item.IItem;
import com.alvabex.storage.sp.item.NestedItem;
import com.ss.android.common.lib.AppLogNewUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements AttachUserData {

    /**
     * Builds one JSON event named by eventName and sends it through AppLogNewUtils.onEventV3. All
     * figures are read first, and only then are they put into the JSON, so a failing put never
     * stops the reads.
     */
    public static void reportDeviceInfo(String eventName) {
        ActivityManager activityManager = (ActivityManager) BaseApplication.getInst()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Device memory is divided by 1000 twice, giving decimal megabytes, so 4,000,000,000 bytes
        // becomes 4000. The heap figures below divide by 1048576 instead, so 16,777,216 bytes
        // becomes 16.0.
        long deviceTotalMem = memoryInfo.totalMem / 1000 / 1000;
        long deviceAvailMem = memoryInfo.availMem / 1000 / 1000;
        // getLargeMemoryClass gives the large-heap limit in megabytes, not the current heap size.
        int vmMaxAvailMem = activityManager.getLargeMemoryClass();
        float vmAllocRealMemory = (float) (1.0 * Runtime.getRuntime().totalMemory() / 1048576);
        float vmAllocNotUsedMemory = (float) (1.0 * Runtime.getRuntime().freeMemory() / 1048576);
        Map<String, String> map = new HashMap<String, String>();
        // Puts sdSize and sdAvailSize only when external storage is mounted, and rootSize and
        // rootAvailSize always. All are decimal strings in MiB, which are parsed back to long
        // below.
        fillStorageInfo(map);

        JSONObject toUploadJson = new JSONObject();
        int cores = Runtime.getRuntime().availableProcessors();
        // This holds the number of cpuN entries under sysfs. It is the denominator of
        // availCpuCorePct, so 6 available cores of 8 gives 0.75.
        int cpuCoreCount = getCpuCoreCount();
        Map<String, String> status = getProcStatus();
        // Can be -1 when the fd directory cannot be listed, and that value is sent unchanged.
        int fdCount = getOpenFdCount();

        // appCpuRate
        long appCpuTime = b.c();

        // The first usable sample only sets the baseline and leaves the rate at 0. Later calls
        // divide the change in b.c() by the change in b.b(), rounded half-up to 4 places, so 50
        // over 1000 gives 0.05. A negative sample, or one whose time has not moved on, leaves the
        // baseline untouched.
        long sampleTime = b.b();
        double appCpuRate = 0;
        if (sampleTime > -1) {
            if (lastSampleTime == 0) {
                lastProcessCpuTime = appCpuTime;
                lastSampleTime = sampleTime;
            } else if (sampleTime != lastSampleTime) {
                // Here sampleTime differs from lastSampleTime, so the denominator is never zero
                // and divide cannot throw ArithmeticException.
                BigDecimal numerator = BigDecimal.valueOf(1.0 * (appCpuTime - lastProcessCpuTime));
                BigDecimal denominator = BigDecimal.valueOf((double) (sampleTime - lastSampleTime));
                appCpuRate = numerator.divide(denominator, 4, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
                // The baseline moves only here or when it is first set, so each rate covers the
                // time since the previous call that set or moved it.
                lastProcessCpuTime = appCpuTime;
                lastSampleTime = sampleTime;
            }
        }
        // All puts share one try block, so the first failure drops every key after it, but the
        // event is still sent. The sd keys are left out when external storage is not mounted. A
        // zero core count makes the ratio non-finite, which JSONObject rejects with
        // JSONException.
        try {
            toUploadJson.put("deviceTotalMem", deviceTotalMem);
            toUploadJson.put("deviceAvailMem", deviceAvailMem);
            toUploadJson.put("vmMaxAvailMem", vmMaxAvailMem);
            toUploadJson.put("vmAllocRealMemory", vmAllocRealMemory);
            toUploadJson.put("vmAllocNotUsedMemory", vmAllocNotUsedMemory);
            if (map.containsKey("sdSize")) {
                // sdAvailSize can be read without its own check because fillStorageInfo always
                // puts it together with sdSize.
                toUploadJson.put("sdAvailSize", Long.parseLong(map.get("sdAvailSize")));
                toUploadJson.put("sdTotalSize", Long.parseLong(map.get("sdSize")));
            }
            // If either root key were missing, Long.parseLong(null) would throw
            // NumberFormatException and skip every later put.
            toUploadJson.put("rootAvailSize", Long.parseLong(map.get("rootAvailSize")));
            toUploadJson.put("rootTotalSize", Long.parseLong(map.get("rootSize")));
            toUploadJson.put("availCpuCorePct", (float) cores / cpuCoreCount);
            // Threads holds text such as "42" from /proc/<pid>/status. A missing key gives
            // parseInt(null), which throws NumberFormatException and skips fdCount and appCpuRate.
            toUploadJson.put("threadCount", Integer.parseInt(status.get("Threads")));
            toUploadJson.put("fdCount", fdCount);
            // A rate of 0 means no previous sample or no time since it, so the key is left out. A
            // measured rate that is exactly 0 is left out as well.
            if (appCpuRate != 0) {
                toUploadJson.put("appCpuRate", appCpuRate);
            }
        } catch (JSONException e) {
            // ignored
        } catch (NumberFormatException e) {
            // ignored
        }
        // Prints the whole JSON to standard output on every call, before the event is sent.
        System.out.println("DeviceInfo" + toUploadJson.toString());
        AppLogNewUtils.onEventV3(eventName, toUploadJson);
    }


    /**
     * CPU-time baseline shared by every call of reportDeviceInfo. A lastSampleTime of 0 means no
     * baseline yet, and both fields are always updated together.
     */
    private static long lastProcessCpuTime;
    private static long lastSampleTime;


    /**
     * Returns strings only. Raw status values such as "1234 kB" are copied as they are, device
     * memory is formatted by Formatter into readable text, and heap sizes are MiB floats. Missing
     * /proc keys become null values. The CrashType argument is not used, so every type gets the
     * same keys.
     */
    @Override
    public Map<? extends String, ? extends String> getUserData(CrashType crashType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("abi", System.getProperty("os.arch"));
        Map<String, String> status = getProcStatus();
        map.put("VmPeak", status.get("VmPeak"));
        map.put("VmSize", status.get("VmSize"));
        map.put("threadCount", status.get("Threads"));
        // vm实际内存
        map.put("vmToRealMem", status.get("VmRSS"));
        // 瞬时峰值
        map.put("vmToRealMemMost", status.get("VmHWM"));

        Context context = BaseApplication.getInst();

        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        map.put("deviceTotalMem", Formatter.formatFileSize(context, memoryInfo.totalMem));
        map.put("availMem", Formatter.formatFileSize(context, memoryInfo.availMem));

        map.put("vmMaxAvailMem", "" + manager.getLargeMemoryClass());
        map.put("vmAllocRealMemory", "" + (float) (1.0 * Runtime.getRuntime().totalMemory() / 1048576));
        map.put("vmAllocNotUsedMemory", "" + (float) (1.0 * Runtime.getRuntime().freeMemory() / 1048576));
        fillStorageInfo(map);

        int cores = Runtime.getRuntime().availableProcessors();
        // allProcessors is the sysfs cpuN count and availProcessors the runtime's count, so the
        // two can be compared in a report.
        map.put("allProcessors", "" + getCpuCoreCount());
        map.put("availProcessors", "" + cores);
        map.put("fdCount", String.valueOf(getOpenFdCount()));
        // Holds the soft-limit column of the Max open files line, or null when that line was not
        // parsed.
        map.put("maxFdCount", getProcLimits().get("Max open files"));
        // Can be a long multi-line string, with one key----value line for each settings item.
        map.put("all_settings", getAllSettings());
        return map;
    }


    /**
     * Appends the AppSettings items first, then the items of a plugin settings object found by
     * reflection. Any Throwable, for example a plugin class that cannot be found, ends the walk
     * but keeps the text gathered so far. Both the error message and the result are printed to
     * standard output.
     */
    public static String getAllSettings() {
        StringBuilder result = new StringBuilder("");
        try {
            List<IItem<?>> allItems = AppSettings.getInstance().getAllItems();
            for (IItem<?> item : allItems) {
                result.append(itemToString(item));
            }
            Class<?> pluginSettingsClass = ClassLoaderHelper.forName("com.alvabex.tv.plugin.common" +
                    ".settings.PluginSettings");
            // instance is read as a static field, so the object passed to Field.get is ignored.
            // setAccessible lets a non-public field be read. A null value makes getAllItems throw,
            // which ends the walk.
            Field instanceField = pluginSettingsClass.getDeclaredField("instance");
            instanceField.setAccessible(true);
            BaseSettings pluginSettings = (BaseSettings) instanceField.get(pluginSettingsClass);
            allItems = pluginSettings.getAllItems();
            for (IItem<?> item : allItems) {
                result.append(itemToString(item));
            }
        } catch (Throwable throwable) {
            System.out.println("getAllSettings--" + throwable.getMessage());
        }
        System.out.println("getAllSettings--" + result.toString());
        return result.toString();
    }

    /**
     * Produces one key----value line per item. A NestedItem is expanded into one line for each of
     * its sub-items. If a sub-item throws or is not an IItem, the lines appended before it are
     * still returned.
     */
    public static StringBuilder itemToString(IItem<?> item) {
        StringBuilder result = new StringBuilder("");
        try {
            if (item instanceof NestedItem) {
                List<?> subItems = ((NestedItem<?>) item).get();
                for (Object object : subItems) {
                    IItem<?> subItem = (IItem<?>) object;
                    result.append(subItem.getKey()).append("----").append(subItem.get()).append("\n");
                }
            } else {
                result.append(item.getKey()).append("----").append(item.get()).append("\n");
            }

        } catch (Throwable t) {
            //ignore
        }
        return result;
    }

    /**
     * Converts block counts to MiB by multiplying by the block size before dividing, so 1,000,000
     * blocks of 4096 bytes give 4,096,000,000 / 1024 / 1024 = 3906. blockSize is held in a long,
     * so the product is computed in 64 bits. External storage is measured only when its state is
     * MEDIA_MOUNTED, while the system root directory is always measured.
     */
    static void fillStorageInfo(Map<String, String> map) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sdStatFs = new StatFs(sdcardDir.getPath());
            long blockSize = sdStatFs.getBlockSize();
            long blockCount = sdStatFs.getBlockCount();
            long availableBlocks = sdStatFs.getAvailableBlocks();
            blockCount = blockCount * blockSize / 1024 / 1024;
            availableBlocks = availableBlocks * blockSize / 1024 / 1024;
            map.put("sdSize", "" + blockCount);
            map.put("sdAvailSize", "" + availableBlocks);
        }
        File rootDir = Environment.getRootDirectory();
        StatFs romStatFs = new StatFs(rootDir.getPath());
        long blockSize = romStatFs.getBlockSize();
        long blockCount = romStatFs.getBlockCount();
        long availableBlocks = romStatFs.getAvailableBlocks();
        blockCount = blockCount * blockSize / 1024 / 1024;
        availableBlocks = availableBlocks * blockSize / 1024 / 1024;
        map.put("rootSize", "" + blockCount);
        map.put("rootAvailSize", "" + availableBlocks);
    }

    /**
     * Counts entries under /sys/devices/system/cpu whose whole name is cpu followed by digits, so
     * cpu0 to cpu7 count as 8 while cpufreq and cpuidle are ignored. If the directory cannot be
     * listed, listFiles gives null, the length access throws, and the catch returns 1. A directory
     * with no matching entry gives 0.
     */
    public static int getCpuCoreCount() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            });
            return files.length;
        } catch (final Exception e) {
            return 1;
        }
    }

    /**
     * 获取当前进程的状态，包含线程数，VmSize,VmPeak等
     */
    public static Map<String, String> getProcStatus() {
        // Each status line made of a word, a colon and a value becomes one entry. For example,
        // "Threads:\t42" maps Threads to "42" and "VmRSS:\t 1234 kB" maps VmRSS to "1234 kB". A
        // key containing characters other than word characters is skipped. A read error returns
        // the entries parsed so far, and an unreadable file gives an empty map.
        Map<String, String> status = new HashMap<String, String>();

        Pattern pattern = Pattern.compile("(\\w+)\\:\\s*(.*)$");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(
                    "/proc/" + android.os.Process.myPid() + "/status")));
            String line = null;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.matches()) {
                    status.put(matcher.group(1), matcher.group(2));
                }
            }
        } catch (final Exception e) {
            // noop
        } finally {
            closeQuietly(reader);
        }

        return status;
    }

    /**
     * 获取当前进程的资源限制，包含fd的limit数量
     */
    public static Map<String, String> getProcLimits() {
        Map<String, String> limits = new HashMap<String, String>();

        // Group 1 is the limit name, whose words are joined by single spaces, so the run of
        // padding after it ends the name. Group 3 is the next column, the soft limit. For "Max
        // open files   1024   4096   files" the key is "Max open files" and the value "1024". The
        // header line also matches and maps "Limit" to "Soft".
        Pattern pattern = Pattern.compile("(\\S+( \\S+)*)\\s*(\\S+)\\s*(\\S+)\\s*.*$");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(
                    "/proc/" + android.os.Process.myPid() + "/limits")));
            String line = null;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.matches()) {
                    limits.put(matcher.group(1), matcher.group(3));
                }
            }
        } catch (final Exception e) {
            // noop
        } finally {
            closeQuietly(reader);
        }

        return limits;
    }

    /**
     * 读取当前进程打开的FD
     */
    public static int getOpenFdCount() {
        // Each entry under /proc/<pid>/fd is one open descriptor, so the entry count is the open
        // count. -1 means the path is not a directory or could not be listed.
        File fdDir = new File("/proc/" + android.os.Process.myPid() + "/fd");
        if (!fdDir.isDirectory()) {
            return -1;
        }

        File[] files = fdDir.listFiles();
        if (null == files) {
            return -1;
        }

        return files.length;
    }


    /**
     * Used in finally blocks. A null argument is skipped and any exception from close is
     * swallowed, so closing never replaces the result already read.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {

            }
        }
    }
}
