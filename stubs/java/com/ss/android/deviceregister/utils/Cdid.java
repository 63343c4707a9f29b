// Stand-in for the device-register SDK's client device id (com.ss.android.deviceregister.utils.Cdid):
// a random id made once and kept in local prefs; nothing is sent anywhere.
package com.ss.android.deviceregister.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Cdid {
    public static synchronized String get(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device_register_cdid", Context.MODE_PRIVATE);
        String cdid = sp.getString("cdid", null);
        if (cdid == null) {
            cdid = UUID.randomUUID().toString();
            sp.edit().putString("cdid", cdid).apply();
        }
        return cdid;
    }
}
