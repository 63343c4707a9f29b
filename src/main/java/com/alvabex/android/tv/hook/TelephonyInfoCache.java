package com.alvabex.android.tv.hook;

import android.telephony.SubscriptionInfo;

import java.util.List;

/**
 * Static holders for telephony and Wi-Fi values, each paired with a long timestamp field.
 */
public class TelephonyInfoCache {
    public static String imei;
    public static String wifiMac;
    public static String ssid;
    public static List<SubscriptionInfo> subscriptionInfoList;
    public static long imeiTime;
    public static long wifiMacTime;
    public static long ssidTime;
    public static long subscriptionInfoListTime;
}
