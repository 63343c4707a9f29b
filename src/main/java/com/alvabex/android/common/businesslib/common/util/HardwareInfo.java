/*
 * Gathers device and network identifiers: Ethernet, Wi-Fi and Bluetooth MAC addresses, the Wi-Fi
 * SSID and BSSID, and a wlan0 link-local IPv6 address, plus package install times. Most platform
 * reads go through small private wrappers that first call PrivacyApiHookHelper.isPrivacyOk. When
 * that check fails, the wrapper reports it through uploadException and returns an empty, null or
 * false result. The SSID and Wi-Fi MAC readers keep shared process-wide values in
 * TelephonyInfoCache. The MAC lookups try several sources in turn and judge each result with
 * AppTraitManager's isValidMacAddress.
 */
package com.alvabex.android.common.businesslib.common.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.devicetrait.AppTraitManager;
import com.alvabex.android.tv.application.TvApplicationDelegate;
import com.alvabex.android.tv.hook.PrivacyApiHookHelper;
import com.alvabex.android.tv.hook.TelephonyInfoCache;
import com.veldavia.builddependencies.util.ImportantLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public class HardwareInfo {
    /**
     * Returns "" when the privacy check fails. Otherwise the SSID is cached in TelephonyInfoCache
     * and reread from the given WifiInfo only after IPC_INTERVAL() milliseconds have passed since
     * the last read. Inside that window the cached value comes back even if a different WifiInfo
     * is passed. For example, with a 1000 ms interval, a read at time t followed by a call at
     * t+600 returns the value from t.
     */
    private static String getSsid(WifiInfo wifiInfo) {
        if (!PrivacyApiHookHelper.isPrivacyOk()) {
            PrivacyApiHookHelper.uploadException();
            return "";
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - TelephonyInfoCache.ssidTime > PrivacyApiHookHelper.IPC_INTERVAL()) {
            TelephonyInfoCache.ssid = wifiInfo.getSSID();
            TelephonyInfoCache.ssidTime = currentTimeMillis;
        }
        return TelephonyInfoCache.ssid;
    }

    /**
     * Returns the current WifiInfo only when network type 1 (Wi-Fi) is connected and an SSID can
     * be read. A null context, a missing network entry or any other exception gives null.
     */
    public static WifiInfo getWifiInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            WifiInfo connectionInfo = getConnectionInfo((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
            if (((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED && getSsid(connectionInfo) != null) {
                return connectionInfo;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tries the eth0 interface address first, then the sysfs address file when the first result
     * fails isValidMacAddress. The fallback result is not validated again, and null or empty comes
     * back as "".
     */
    public static String getMacAddress() {
        String eth0Mac = getEth0Mac();
        if (!AppTraitManager.Companion.isValidMacAddress(eth0Mac)) {
            eth0Mac = readEth0Mac();
        }
        return TextUtils.isEmpty(eth0Mac) ? "" : eth0Mac;
    }

    /**
     * Reads all of /sys/class/net/eth0/address, uppercases it, trims it and strips newlines. An
     * IOException, such as a missing file, is logged and gives "".
     */
    private static String readEth0Mac() {
        String mac = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(1000);
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
            char[] buffer = new char[1024];
            while (true) {
                int read = bufferedReader.read(buffer);
                if (read == -1) {
                    break;
                }
                stringBuffer.append(String.valueOf(buffer, 0, read));
            }
            bufferedReader.close();
            mac = stringBuffer.toString().toUpperCase();
        } catch (IOException e) {
            Logger.e("hwinfo", "getWifiMacAddress, IOException", e);
            return "";
        }
        if (!TextUtils.isEmpty(mac)) {
            return mac.trim().replaceAll("\n", "");
        }
        return mac;
    }

    /**
     * Scans for the first interface named eth0 (ignoring case) that reports a non-empty hardware
     * address. Any exception, or a failed privacy check (which yields no interfaces), leaves the
     * result "".
     */
    private static String getEth0Mac() {
        String mac = "";
        try {
            Iterator<NetworkInterface> it = Collections.list(getNetworkInterfaces()).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                NetworkInterface networkInterface = it.next();
                if (networkInterface.getName().equalsIgnoreCase("eth0")) {
                    byte[] hardwareAddress = getHardwareAddress(networkInterface);
                    if (hardwareAddress != null && hardwareAddress.length != 0) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : hardwareAddress) {
                            // Each byte becomes two uppercase hex digits plus a colon, and
                            // negative bytes print unsigned. So {0x00, (byte) 0xAB} builds
                            // "00:AB:", and removing the trailing colon gives "00:AB".
                            sb.append(String.format("%02X:", Byte.valueOf(b)));
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        mac = sb.toString();
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return mac;
    }

    /**
     * Reads the MAC through WifiManager's connection info. A missing connection info gives "", and
     * so does any Throwable, including one caused by a null context.
     */
    private static String getWifiMacFromInfo(Context context) {
        try {
            WifiInfo connectionInfo = getConnectionInfo((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
            if (connectionInfo != null) {
                return getWifiMac(connectionInfo);
            }
            return "";
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Uses the same check and caching scheme as getSsid, with TelephonyInfoCache.wifiMac and
     * wifiMacTime. A failed check returns null here rather than "".
     */
    private static String getWifiMac(WifiInfo wifiInfo) {
        if (!PrivacyApiHookHelper.isPrivacyOk()) {
            PrivacyApiHookHelper.uploadException();
            return null;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - TelephonyInfoCache.wifiMacTime > PrivacyApiHookHelper.IPC_INTERVAL()) {
            TelephonyInfoCache.wifiMac = wifiInfo.getMacAddress();
            TelephonyInfoCache.wifiMacTime = currentTimeMillis;
        }
        return TelephonyInfoCache.wifiMac;
    }

    /**
     * Formats every interface's hardware address the same way as getEth0Mac but keeps only the one
     * named exactly "wlan0", case-sensitive. If no interface matches, or an exception occurs
     * (logged through ImportantLog), the result is "".
     */
    private static String getWlan0Mac() {
        String wlan0Mac = "";
        try {
            Enumeration<NetworkInterface> networkInterfaces = getNetworkInterfaces();
            while (true) {
                if (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    byte[] hardwareAddress = getHardwareAddress(networkInterface);
                    if (hardwareAddress != null && hardwareAddress.length != 0) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : hardwareAddress) {
                            sb.append(String.format("%02X:", Byte.valueOf(b)));
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        String mac = sb.toString();
                        if (networkInterface.getName().equals("wlan0")) {
                            wlan0Mac = mac;
                            break;
                        }
                    }
                } else {
                    wlan0Mac = "";
                    break;
                }
            }
        } catch (Exception e) {
            ImportantLog.e("hwinfo", e.getMessage());
        }
        return wlan0Mac;
    }

    /**
     * Tries up to four sources and stops at the first result that passes isValidMacAddress. After
     * the brand and channel check come the WifiInfo and interface sources, in an order that
     * depends on the API level, and finally the shell read of wlan0.
     */
    public static String getDeviceMac(Context context) {
        String brand = Build.BRAND.toLowerCase();
        // TCL devices on the TCL channel read the wlan0 address directly first
        if (brand.contains("tcl") && "tcl".equals(BaseApplication.getInst().getChannel())) {
            String tclWlanMac = getTclWlanMac();
            if (AppTraitManager.Companion.isValidMacAddress(tclWlanMac)) {
                return tclWlanMac;
            }
        }
        String wlan0Mac;
        // Below API 21, the WifiInfo MAC is tried before the interface list; from API 21 on, the
        // order is reversed. For example, on API 19 with a valid WifiInfo MAC, getWlan0Mac is
        // never called.
        if (Build.VERSION.SDK_INT < 21) {
            wlan0Mac = getWifiMacFromInfo(context);
            if (!AppTraitManager.Companion.isValidMacAddress(wlan0Mac)) {
                wlan0Mac = getWlan0Mac();
            }
        } else {
            wlan0Mac = getWlan0Mac();
            if (!AppTraitManager.Companion.isValidMacAddress(wlan0Mac)) {
                wlan0Mac = getWifiMacFromInfo(context);
            }
        }
        // This last fallback is returned without validation, so the caller may receive "" or a
        // malformed string.
        if (!AppTraitManager.Companion.isValidMacAddress(wlan0Mac)) {
            return getTclWlanMac();
        }
        return wlan0Mac;
    }

    /**
     * Returns "" when the privacy check fails; otherwise returns whatever Settings.Secure holds
     * for the name, which may be null.
     */
    private static String getSecureSetting(ContentResolver contentResolver, String name) {
        if (!PrivacyApiHookHelper.isPrivacyOk()) {
            PrivacyApiHookHelper.uploadException();
            return "";
        }
        return Settings.Secure.getString(contentResolver, name);
    }

    /**
     * Returns null for a null context, a missing or disabled adapter, or any exception; the two
     * adapter cases are logged when Logger.debug() is on. If the adapter reports
     * 02:00:00:00:00:00, the bluetooth_address secure setting is read instead, and that can itself
     * be "" or null.
     */
    public static String getBluetoothMac(Context context) {
        if (context == null) {
            return null;
        }
        String mac = null;
        try {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter != null) {
                if (isBluetoothEnabled(defaultAdapter)) {
                    mac = getBluetoothAddress(defaultAdapter);
                    if ("02:00:00:00:00:00".equals(mac)) {
                        mac = getSecureSetting(context.getContentResolver(), "bluetooth_address");
                    }
                } else if (Logger.debug()) {
                    Logger.d("hwinfo", "蓝牙未开启");
                }
            } else if (Logger.debug()) {
                Logger.d("hwinfo", "没有蓝牙设备");
            }
        } catch (Exception e) {
        }
        return mac;
    }

    /**
     * Returns null when getWifiInfo finds no connected Wi-Fi; otherwise returns the possibly
     * cached SSID from getSsid.
     */
    public static String getWifiSsid(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo == null) {
            return null;
        }
        return getSsid(wifiInfo);
    }

    /**
     * Runs cat on the wlan0 sysfs address file in a child process and keeps the first output line,
     * trimmed and uppercased. No output, or an IOException (which is logged), leaves "".
     */
    private static String getTclWlanMac() {
        String mac = "";
        InputStreamReader inputStreamReader = null;
        InputStream inputStream = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            inputStream = process.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            LineNumberReader lineNumberReader = new LineNumberReader(inputStreamReader);
            String line = "";
            // The loop ends either after the first non-null line or when readLine returns null at
            // the end of the output.
            while (line != null) {
                line = lineNumberReader.readLine();
                if (line != null) {
                    mac = line.trim();
                    mac = mac.toUpperCase();
                    break;
                }
            }
        } catch (IOException e) {
            Logger.e("hwinfo", "getTclWLanMac, IOException1", e);
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    Logger.e("hwinfo", "getTclWLanMac, IOException1", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.e("hwinfo", "getTclWLanMac, IOException1", e);
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return mac;
    }

    /**
     * Returns null when Wi-Fi is not connected, when the privacy check blocks the BSSID, or on any
     * exception.
     */
    public static String getWifiBssid(Context context) {
        try {
            WifiInfo wifiInfo = getWifiInfo(context);
            if (wifiInfo != null) {
                return getBssid(wifiInfo);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the package's firstInstallTime, or -1 for an empty name, an unknown package or any
     * other failure. When getPackageInfo returns null for a blocked package, the field access
     * throws, and that is also caught as -1.
     */
    public static long getInstallTime(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            return getPackageInfo(context.getPackageManager(), packageName, 0).firstInstallTime;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Swaps every "bestv" in this app's package name for "wasu", or the reverse, and returns that
     * package's install time; for example, a.bestv.tv becomes a.wasu.tv. Other channels get 0,
     * unlike the -1 that getInstallTime returns on failure.
     */
    public static long getInstallTimeForPackage(Context context) {
        if (ChannelConfig.isBestv()) {
            return getInstallTime(context, context.getPackageName().replace("bestv", "wasu"));
        }
        if (ChannelConfig.isWasu()) {
            return getInstallTime(context, context.getPackageName().replace("wasu", "bestv"));
        }
        return 0;
    }

    /**
     * Checks every address of every interface and returns the first lowercased one that starts
     * with fe80 and ends with the %wlan0 scope, with the scope cut off. For example, fe80::1%wlan0
     * gives fe80::1. No match or any Throwable gives "".
     */
    public static String getLinkLocalIp() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> networkInterfaces = getNetworkInterfaces();
            while (true) {
                if (!networkInterfaces.hasMoreElements()) {
                    break;
                }
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if (networkInterface != null) {
                    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                    while (inetAddresses != null && inetAddresses.hasMoreElements()) {
                        InetAddress inetAddress = inetAddresses.nextElement();
                        if (!(inetAddress == null || TextUtils.isEmpty(inetAddress.getHostAddress()))) {
                            String address = inetAddress.getHostAddress().toLowerCase();
                            if (address.startsWith("fe80") && address.endsWith("%wlan0")) {
                                int scopeStart = address.indexOf("%");
                                return scopeStart != -1 ? address.substring(0, scopeStart) : address;
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        return ip;
    }

    /**
     * When the privacy check fails, this reports through uploadException and returns null, which
     * both MAC scanners skip as an interface with no address.
     */
    private static byte[] getHardwareAddress(NetworkInterface networkInterface) throws SocketException {
        if (!PrivacyApiHookHelper.isPrivacyOk()) {
            PrivacyApiHookHelper.uploadException();
            return null;
        }
        return networkInterface.getHardwareAddress();
    }

    /**
     * Returns null for the BSSID when the privacy check fails.
     */
    private static String getBssid(WifiInfo wifiInfo) {
        if (!PrivacyApiHookHelper.isPrivacyOk()) {
            PrivacyApiHookHelper.uploadException();
            return null;
        }
        return wifiInfo.getBSSID();
    }

    /**
     * Returns null when the privacy check fails, so callers must null-check the result before
     * reading from it.
     */
    private static WifiInfo getConnectionInfo(WifiManager wifiManager) {
        if (!PrivacyApiHookHelper.isPrivacyOk()) {
            PrivacyApiHookHelper.uploadException();
            return null;
        }
        return wifiManager.getConnectionInfo();
    }

    /**
     * Returns null for the Bluetooth address when the privacy check fails.
     */
    private static String getBluetoothAddress(BluetoothAdapter bluetoothAdapter) {
        if (!PrivacyApiHookHelper.isPrivacyOk()) {
            PrivacyApiHookHelper.uploadException();
            return null;
        }
        return bluetoothAdapter.getAddress();
    }

    /**
     * When blocked, returns an empty enumeration rather than null, so the callers' loops find
     * nothing and return "".
     */
    private static Enumeration<NetworkInterface> getNetworkInterfaces() throws SocketException {
        if (!PrivacyApiHookHelper.isPrivacyOk()) {
            PrivacyApiHookHelper.uploadException();
            return new PrivacyApiHookHelper.EmptyNetworkInterfaceEnumeration();
        }
        return NetworkInterface.getNetworkInterfaces();
    }

    /**
     * When blocked, reports the adapter as disabled, which makes getBluetoothMac return null.
     */
    private static boolean isBluetoothEnabled(BluetoothAdapter bluetoothAdapter) {
        if (!PrivacyApiHookHelper.isPrivacyOk()) {
            PrivacyApiHookHelper.uploadException();
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Unlike the other wrappers, this blocks only when the privacy check fails and the package is
     * also in blackPackage. Other packages are looked up regardless, and an unknown name throws
     * NameNotFoundException.
     */
    private static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags) throws PackageManager.NameNotFoundException {
        if (!PrivacyApiHookHelper.isPrivacyOk() && PrivacyApiHookHelper.blackPackage.contains(packageName)) {
            PrivacyApiHookHelper.uploadException();
            return null;
        }
        return packageManager.getPackageInfo(packageName, flags);
    }
}
