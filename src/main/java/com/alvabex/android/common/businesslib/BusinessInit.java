/*
 * Two independent start steps: a volatile flag that records the main process's security setup as
 * done, and creation of the app's default notification channel. The flag only goes from false to
 * true here. createNotification can be called again without harm, because it returns early on
 * older devices or when the channel exists.
 */
package com.alvabex.android.common.businesslib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;

/**
 * Business-level start steps: the security setup mark and the app's notification channel.
 */
public class BusinessInit {

    public static final String NOTIFICATION_CHANNEL_ID = "xsg_default";

    private static volatile boolean sSecurityInited;

    /**
     * Marks the security setup of the main process as done; the security SDK itself starts later
     * through MetaSecHelper.
     */
    public static void initSecurity() {
        sSecurityInited = true;
    }

    public static boolean isSecurityInited() {
        return sSecurityInited;
    }

    public static void createNotification() {
        // Notification channels exist only from Android O (API 26), so earlier devices have
        // nothing to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Context context = BaseApplication.getInst();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing channel is left untouched, so later calls never change its name or
        // importance.
        if (manager == null || manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) != null) {
            return;
        }
        // IMPORTANCE_LOW lets notifications in this channel show without making a sound.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                BaseApplication.getInst().getStringAppName(), NotificationManager.IMPORTANCE_LOW);
        manager.createNotificationChannel(channel);
    }
}
