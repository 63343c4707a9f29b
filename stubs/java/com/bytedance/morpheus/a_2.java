// Stand-in for the plug-in download SDK's host adapter (com.bytedance.morpheus, obfuscated): the host
// gives the Application, the POST used for the plug-in config request, and its release build.
package com.bytedance.morpheus;

import android.app.Application;

import org.json.JSONException;

public interface a_2 {
    Application a();

    String a(int timeout, String url, byte[] data, String contentType) throws JSONException;

    String b();
}
