/*
 * Reads only; nothing here stores a UDID, and each call asks Pluto for the preferences again.
 */
package com.alvabex.android.common.businesslib.common.monitor;

import android.content.Context;

import com.pluto.Pluto;

/**
 * The client UDID kept in the "client_udid" preferences; empty when none was stored.
 */
public class ClientUdidHelper {

    public static String read(Context context) {
        return Pluto.getSharedPreferences(context, "client_udid", Context.MODE_PRIVATE).getString("udid", "");
    }
}
