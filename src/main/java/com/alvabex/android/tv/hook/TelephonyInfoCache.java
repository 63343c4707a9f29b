package com.alvabex.android.tv.hook;

import android.telephony.SubscriptionInfo;

import java.util.List;

/**
 * Static holders for telephony values, each paired with a long timestamp field.
 */
public class TelephonyInfoCache {
    public static String imei;
    public static String line1Number;
    public static String iccId;
    public static List<SubscriptionInfo> subscriptionInfoList;
    public static long imeiTime;
    public static long line1NumberTime;
    public static long iccIdTime;
    public static long subscriptionInfoListTime;
}
