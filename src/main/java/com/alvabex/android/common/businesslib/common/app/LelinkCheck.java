/*
 * Service that, on every start command, loads the LELINK_PLUGIN plug-in when it is installed. It
 * offers no binding.
 */
package com.alvabex.android.common.businesslib.common.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.mira.Mira;

/**
 * Started after the cast receiver plug-in has been installed silently: it loads the lelink
 * plug-in and stays up for it until stopped.
 */
public class LelinkCheck extends Service {

    static final String LELINK_PLUGIN = "com.alvabex.tv.lelink";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Mira.isPluginInstalled(LELINK_PLUGIN)) {
            Mira.loadPlugin(LELINK_PLUGIN);
        }
        // With START_STICKY the system recreates the service after killing it, possibly with a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
