// Stand-in for the maker's SharedPreferences provider (com.pluto.Pluto): hands out the platform's
// SharedPreferences and their folder.
package com.pluto;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class Pluto {
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public static File getPlutoDir(Context context) {
        return new File(context.getApplicationInfo().dataDir, "shared_prefs");
    }
}
