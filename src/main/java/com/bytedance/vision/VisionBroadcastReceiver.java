/*
 * Forwards broadcasts with the vision action to VisionManager, passing the "plugin" extra as the
 * target key and "param" as the data; other actions are ignored.
 */
package com.bytedance.vision;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VisionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.bytedance.vision.ACTION_V".equals(intent.getAction())) {
            return;
        }
        // A missing "plugin" extra gives a null key, which sends the data to every plugin.
        VisionManager.onBroadcastReceived(intent.getStringExtra("plugin"), intent.getStringExtra("param"));
    }
}
