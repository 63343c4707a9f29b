/*
 * Puts privacy-sensitive platform calls behind the user's agreement: device identifiers, accounts,
 * location, Wi-Fi, Bluetooth, clipboard, alarms, installed apps and similar. Most of the static
 * methods take the target API's receiver as their first parameter; static APIs such as Camera.open
 * take none. Each method checks isPrivacyOk. When consent is missing, most of them report through
 * uploadException and return a neutral value such as null, "", 0 or false. Otherwise
 * Sedna.invokeOriginal() supplies the result, cast to the method's return type. isPrivacyOk caches
 * a positive answer in sIsPrivacyOk. On local_test channels, violations are shown in a toast and
 * thrown.
 */
package com.alvabex.android.tv.hook;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.media.MediaSyncEvent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.SslErrorHandler;

import com.bytedance.article.common.monitor.stack.ExceptionMonitor;
import com.bytedance.common.utility.StringUtils;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.hostcommon.proxy.utils.ActivityStack;
import com.alvabex.android.common.uilibrary.toast.ToastHelper;
import com.alvabex.hostcommon.proxy.utils.LaunchUtils;
import com.pluto.Pluto;
import com.sedna.Sedna;

import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PrivacyApiHookHelper {

    /**
     * Entries are fully qualified method names. isInWhiteList matches them by substring against
     * the buildStack text, so any frame containing one of these names exempts the whole stack.
     */
    private static final String[] WHITE_LIST = {"com.ttnet.org.chromium.net.AndroidNetworkLibrary.getSSID", "com.ss.android.deviceregister.DeviceRegisterManager.isNewUserMode"};

    /**
     * getPackageInfo blocks only these package names; lookups of other packages pass through even
     * before consent.
     */
    public static List<String> blackPackage = Arrays.asList("com.daimajia.gold","com.huawei.hwid","projekt.substratum");

    /**
     * Read on every call, so a change to the setting takes effect at the next cache check in
     * ConnectivityHookHandler. A value of 0 makes those timed caches refresh every time.
     */
    public static int IPC_INTERVAL() {
        if (AppSettings.getInstance().qualityIpcOpt.enable()) {
            return 3000;
        } else {
            return 0;
        }
    }
    /**
     * Set only once consent is seen, and nothing here resets it, so later checks skip the
     * preference reads.
     */
    private static boolean sIsPrivacyOk = false;

    public static List<CellInfo> mLastAllCellInfo ;
    public static long mGetLastAllCellInfoTime;

    public static void uploadException() {
        // Its stack trace captures the chain of callers leading into the gate method. The
        // white-list test and the report both use that trace.
        RuntimeException runtimeException = new RuntimeException("GR 风险，请高优解决");
        if (isInWhiteList(buildStack(runtimeException))) {
            return;
        }

        // On local_test channels the violation is shown as a toast posted to the main thread and
        // then thrown, so it surfaces during development.
        if (isLocalTest()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToast(BaseApplication.getInst(), "GR 风险，请高优解决", 1);
                }
            });

            // The throw is skipped while CrashPreviewActivity is the top activity; only the toast
            // is shown then.
            if ("CrashPreviewActivity".equals(ActivityStack.getTopActivity().getClass().getSimpleName())) {
                return;
            }
            throw new RuntimeException("GR 风险，请高优解决", runtimeException);
        } else {
            // Outside local_test the exception is handed to ExceptionMonitor rather than thrown
            // here.
            ExceptionMonitor.ensureNotReachHere(runtimeException);
        }
    }

    /**
     * Returned by getNetworkInterfaces before consent. hasMoreElements is always false, so
     * callers' loops run zero times, and nextElement returns null rather than throwing.
     */
    public static class EmptyNetworkInterfaceEnumeration implements Enumeration {

        @Override
        public boolean hasMoreElements() {
            return false;
        }

        @Override
        public Object nextElement() {
            return nextNetworkInterface();
        }

        public NetworkInterface nextNetworkInterface() {
            return null;
        }
    }

    /**
     * Appends each frame's toString() followed by a newline. For example, two frames give
     * "a.B.c(B.java:1)\nd.E.f(E.java:2)\n", and an exception with no frames gives "".
     */
    public static String buildStack(Exception runtimeException) {
        StringBuilder stringBuilder = new StringBuilder();
        StackTraceElement[] elements = runtimeException.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            stringBuilder.append(elements[i].toString());
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }

    public static boolean isPrivacyOk() {
        if (sIsPrivacyOk) {
            return true;
        }

        // The white-list bypass applies only on local_test channels and is not cached, so it is
        // evaluated again from the current stack on every call.
        if (isLocalTest() && isInWhiteList(buildStack(new RuntimeException()))) {
            return true;
        }

        // Only true is cached. False is recomputed on every call, so consent given later is picked
        // up.
        boolean isOk = getPrivacyIsOK();
        if (isOk) {
            sIsPrivacyOk = true;
        }
        return isOk;
    }

    /**
     * Consent is needed only when LaunchUtils reports a new user's first launch; otherwise the
     * method returns true. agreement_confirm=true in either preference file counts as consent. Any
     * Throwable stops the assignment, so isPass stays true.
     */
    private static boolean getPrivacyIsOK() {
        boolean isPass = true;
        try {
            if (LaunchUtils.isNewUserFirstLaunch()) {
                isPass = Pluto.getSharedPreferences(BaseApplication.getInst(), "user_privacy_dialog", Context.MODE_PRIVATE).getBoolean(
                        "agreement_confirm", false
                ) ||
                        Pluto.getSharedPreferences(BaseApplication.getInst(), "default_settings",
                                Context.MODE_PRIVATE).getBoolean(
                                "agreement_confirm", false);
            }
        } catch (Throwable ex) {

        }
        return isPass;
    }

    private static boolean isLocalTest() {
        String channelName = getChannelName();
        // Matched by substring, so any channel name containing local_test qualifies. The "" that
        // getChannelName returns on failure counts as not local.
        return channelName != null && channelName.contains("local_test");
    }

    private static boolean isInWhiteList(String stackTrace) {
        boolean inWhiteList = false;
        // An empty stack string is never white-listed.
        if (!StringUtils.isEmpty(stackTrace)) {
            for (String method : WHITE_LIST) {
                if (stackTrace.contains(method)) {
                    return true;
                }
            }
        }
        return inWhiteList;
    }

    private static String getChannelName() {
        try {
            return BaseApplication.getInst().getChannel();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Both string getters return "" when blocked, so callers get an empty value rather than null.
     */
    public static String getStringSystem(ContentResolver contentResolver, String key) {
        if (!isPrivacyOk()) {
            uploadException();
            return "";
        }

        return (String) Sedna.invokeOriginal();
    }

    public static String getString(ContentResolver contentResolver, String key) {
        if (!isPrivacyOk()) {
            uploadException();
            return "";
        }

        return (String) Sedna.invokeOriginal();
    }

    /**
     * Blocked location reads return null, the same result the platform gives when no last fix
     * exists.
     */
    public static Location getLastKnownLocation(LocationManager locationManager, String key) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (Location) Sedna.invokeOriginal();
    }

    /**
     * Returns "" before consent, the same value Locale gives when no country is set.
     */
    public static String getCountry(Locale locale) {
        if (!isPrivacyOk()) {
            uploadException();
            return "";
        }
        return (String) Sedna.invokeOriginal();
    }

    /**
     * Gates that return a list, set or array give null when blocked, not an empty collection, so
     * callers must check for null before iterating.
     */
    public static List<ActivityManager.RecentTaskInfo> getRecentTasks(ActivityManager activityManager, int maxNum, int flags) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (List<ActivityManager.RecentTaskInfo>) Sedna.invokeOriginal();
    }

    public static Account[] getAccounts(AccountManager accountManager) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (Account[]) Sedna.invokeOriginal();
    }

    public static Account[] getAccountsByType(AccountManager accountManager, String type) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (Account[]) Sedna.invokeOriginal();
    }

    /**
     * Blocked asynchronous account calls return no future and never invoke the callback, so
     * nothing waits on a result.
     */
    public static AccountManagerFuture<Account[]> getAccountsByTypeAndFeatures(AccountManager accountManager, String type, String[] features, AccountManagerCallback<Account[]> callback, Handler handler) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (AccountManagerFuture) Sedna.invokeOriginal();
    }

    /**
     * Void gates skip the platform call, so recording, alarms, clipboard writes, LE scan stops and
     * location requests do not happen when consent is missing.
     */
    public static void startRecording(AudioRecord audioRecord) {
        if (!isPrivacyOk()) {
            uploadException();
            return;
        }
        Sedna.invokeOriginal();
    }

    public static void startRecording(AudioRecord audioRecord, MediaSyncEvent mediaSyncEvent) {
        if (!isPrivacyOk()) {
            uploadException();
            return;
        }
        Sedna.invokeOriginal();
    }

    /**
     * A static API, so there is no receiver parameter; returns null when blocked.
     */
    public static Camera open() {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (Camera) Sedna.invokeOriginal();
    }

    public static Camera open(int which) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (Camera) Sedna.invokeOriginal();
    }
    /**
     * The telephony identifier gates return null when blocked, including the slot-index overloads.
     */
    public static String getDeviceId(TelephonyManager telephonyManager, int slotIndex) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (String) Sedna.invokeOriginal();
    }

    public static String getImei(TelephonyManager telephonyManager) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (String) Sedna.invokeOriginal();
    }

    public static String getImei(TelephonyManager telephonyManager, int slotIndex) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (String) Sedna.invokeOriginal();
    }

    public static String getMeid(TelephonyManager telephonyManager) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (String) Sedna.invokeOriginal();
    }

    public static String getMeid(TelephonyManager telephonyManager, int slotIndex) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (String) Sedna.invokeOriginal();
    }

    public static String getSubscriberId(TelephonyManager telephonyManager) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (String) Sedna.invokeOriginal();
    }

    public static String getLine1Number(TelephonyManager telephonyManager) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (String) Sedna.invokeOriginal();
    }

    public static String getSimSerialNumber(TelephonyManager telephonyManager) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (String) Sedna.invokeOriginal();
    }



    public static AccountManagerFuture<Bundle> addAccount(
            AccountManager accountManager,
            final String accountType,
            final String authTokenType,
            final String[] requiredFeatures,
            final Bundle options,
            final Activity activity,
            AccountManagerCallback<Bundle> callback,
            Handler handler
    ) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (AccountManagerFuture<Bundle>) Sedna.invokeOriginal();
    }

    /**
     * Returns false when blocked, so callers treat the account as not added.
     */
    public static boolean addAccountExplicitly(
            AccountManager accountManager, Account account, String password, Bundle extras) {
        if (!isPrivacyOk()) {
            uploadException();
            return false;
        }
        return (boolean)Sedna.invokeOriginal();
    }

    public static boolean addAccountExplicitly(
            AccountManager accountManager,
            Account account,
            String password,
            Bundle extras,
            Map<String, Integer> visibility) {
        if (!isPrivacyOk()) {
            uploadException();
            return false;
        }
        return (boolean) Sedna.invokeOriginal();
    }


    /**
     * 0 is the fallback here, the platform's value for no address.
     */
    public static int getIpAddress(WifiInfo wifiInfo) {
        if (!isPrivacyOk()) {
            uploadException();
            return 0;
        }
        return (int) Sedna.invokeOriginal();
    }

    public static byte[] getHardwareAddress(NetworkInterface networkInterface) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (byte[]) Sedna.invokeOriginal();
    }

    public static String getBSSID(WifiInfo wifiInfo) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (String) Sedna.invokeOriginal();
    }

    public static WifiInfo getConnectionInfo(WifiManager wifiManager) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (WifiInfo) Sedna.invokeOriginal();
    }


    /**
     * Bluetooth device and adapter addresses share the gate name getAddress and are told apart
     * only by the parameter type.
     */
    public static String getAddress(BluetoothDevice bluetoothDevice) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (String) Sedna.invokeOriginal();
    }

    public static String getAddress(BluetoothAdapter bluetoothAdapter) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (String) Sedna.invokeOriginal();
    }

    public static String getHostAddress(Inet4Address inet4Address) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (String) Sedna.invokeOriginal();
    }

    public static void setRepeating(AlarmManager alarmManager, int type, long triggerAtMillis, long intervalMillis, PendingIntent operation) {
        if (!isPrivacyOk()) {
            uploadException();
            return;
        }
        Sedna.invokeOriginal();
    }

    public static void set(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        if (!isPrivacyOk()) {
            uploadException();
            return;
        }
        Sedna.invokeOriginal();
    }

    public static void set(AlarmManager alarmManager,int type,long triggerAtSeconds,String tag, AlarmManager.OnAlarmListener listener, Handler targetHandler) {
        if (!isPrivacyOk()) {
            uploadException();
            return;
        }
        Sedna.invokeOriginal();
    }

    /**
     * Clipboard writes are gated as well as reads.
     */
    public static void setPrimaryClip(ClipboardManager manager, ClipData clipData){
        if (!isPrivacyOk()) {
            uploadException();
            return;
        }
        Sedna.invokeOriginal();
    }

    /**
     * Unlike the other gates, this one returns null without calling uploadException, so blocked
     * clipboard reads are not reported.
     */
    public static ClipData getPrimaryClip(ClipboardManager manager) {
        if (!isPrivacyOk()) {
            return null;
        }
        return (ClipData)Sedna.invokeOriginal();
    }

    /**
     * When blocked, proceed is not called, so this call neither accepts the SSL error nor cancels
     * it.
     */
    public static void proceed(SslErrorHandler sslErrorHandler){
        if (!isPrivacyOk()) {
            uploadException();
            return;
        }
        Sedna.invokeOriginal();
    }

    /**
     * Returns an empty enumeration instead of null, so loops over the result need no null check.
     */
    public static Enumeration<NetworkInterface> getNetworkInterfaces(){
        if (!isPrivacyOk()) {
            uploadException();
            return new EmptyNetworkInterfaceEnumeration();
        }
        return (Enumeration<NetworkInterface>)Sedna.invokeOriginal();
    }

    public static List<ScanResult> getScanResults(WifiManager wifiManager) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (List<ScanResult>) Sedna.invokeOriginal();
    }

    public static List<AccessibilityServiceInfo> getInstalledAccessibilityServiceList(AccessibilityManager accessibilityManager) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (List<AccessibilityServiceInfo>) Sedna.invokeOriginal();
    }

    public static List<AccessibilityServiceInfo> getEnabledAccessibilityServiceList(AccessibilityManager accessibilityManager, int feedBack) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (List<AccessibilityServiceInfo>) Sedna.invokeOriginal();
    }

    public static List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flags) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (List<PackageInfo>) Sedna.invokeOriginal();
    }

    /**
     * The four requestSingleUpdate overloads differ only in how the provider and the callback are
     * given; all four return early before consent.
     */
    public static void requestSingleUpdate(LocationManager locationManager, String provider, LocationListener listener, Looper looper){
        if (!isPrivacyOk()) {
            uploadException();
            return;
        }
        Sedna.invokeOriginal();
    }

    public static void requestSingleUpdate(LocationManager locationManager, Criteria criteria, LocationListener listener, Looper looper){
        if (!isPrivacyOk()) {
            uploadException();
            return;
        }
        Sedna.invokeOriginal();
    }

    public static void requestSingleUpdate(LocationManager locationManager, String provider, PendingIntent pendingIntent){
        if (!isPrivacyOk()) {
            uploadException();
            return;
        }
        Sedna.invokeOriginal();
    }

    public static void requestSingleUpdate(LocationManager locationManager, Criteria criteria, PendingIntent pendingIntent){
        if (!isPrivacyOk()) {
            uploadException();
            return;
        }
        Sedna.invokeOriginal();
    }

    public static SubscriptionInfo getActiveSubscriptionInfo(SubscriptionManager subscriptionManager, int subId){
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (SubscriptionInfo)Sedna.invokeOriginal();
    }

    public static String getVoiceMailNumber(TelephonyManager telephonyManager){
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (String)Sedna.invokeOriginal();
    }


    /**
     * isEnabled and startLeScan report false when blocked, so the adapter looks off and no scan
     * starts.
     */
    public static boolean isEnabled(BluetoothAdapter bluetoothAdapter){
        if (!isPrivacyOk()) {
            uploadException();
            return false;
        }
        return (boolean)Sedna.invokeOriginal();
    }

    /**
     * Gates that return an int use platform constants: STATE_OFF for the adapter state and
     * STATE_DISCONNECTED for a profile's connection state.
     */
    public static int getState(BluetoothAdapter bluetoothAdapter){
        if (!isPrivacyOk()) {
            uploadException();
            return BluetoothAdapter.STATE_OFF;
        }
        return (int)Sedna.invokeOriginal();
    }

    public static Set<BluetoothDevice> getBondedDevices(BluetoothAdapter bluetoothAdapter){
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (Set<BluetoothDevice>)Sedna.invokeOriginal();
    }

    public static int getProfileConnectionState(BluetoothAdapter bluetoothAdapter, int profile){
        if (!isPrivacyOk()) {
            uploadException();
            return BluetoothAdapter.STATE_DISCONNECTED;
        }
        return (int)Sedna.invokeOriginal();
    }

    public static boolean startLeScan(BluetoothAdapter bluetoothAdapter, UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback){
        if (!isPrivacyOk()) {
            uploadException();
            return false;
        }
        return (boolean)Sedna.invokeOriginal();
    }

    public static boolean startLeScan(BluetoothAdapter bluetoothAdapter, BluetoothAdapter.LeScanCallback callback){
        if (!isPrivacyOk()) {
            uploadException();
            return false;
        }
        return (boolean)Sedna.invokeOriginal();
    }

    public static void stopLeScan(BluetoothAdapter bluetoothAdapter, BluetoothAdapter.LeScanCallback callback){
        if (!isPrivacyOk()) {
            uploadException();
            return;
        }
        Sedna.invokeOriginal();
    }

    public static String getName(BluetoothDevice bluetoothDevice){
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (String)Sedna.invokeOriginal();
    }

    public static BluetoothClass getBluetoothClass(BluetoothDevice bluetoothDevice){
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (BluetoothClass)Sedna.invokeOriginal();
    }

    public static List<ApplicationInfo> getInstalledApplications(PackageManager packageManager, int flags) {
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (List<ApplicationInfo>) Sedna.invokeOriginal();
    }

    public static DhcpInfo getDhcpInfo(WifiManager wifiManager){
        if (!isPrivacyOk()) {
            uploadException();
            return null;
        }
        return (DhcpInfo)Sedna.invokeOriginal();
    }

    /**
     * The two conditions are joined with &&, so the call is blocked only when consent is missing
     * and the package is in blackPackage. For example, before consent a lookup of any other
     * package still proceeds.
     */
    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags){
        if (!isPrivacyOk() && blackPackage.contains(packageName)) {
            uploadException();
            return null;
        }
        return (PackageInfo)Sedna.invokeOriginal();
    }
}
