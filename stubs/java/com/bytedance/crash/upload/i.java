// Stand-in for the crash SDK's crash upload (com.bytedance.crash.upload.i). Plain: keeps the beans it
// is given, logs, sends nothing.
package com.bytedance.crash.upload;

import android.util.Log;

import com.bytedance.crash.entity.d;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class i {
    private static final List<d> sUploads = new CopyOnWriteArrayList<>();

    public static void a(Object url, d bean) {
        sUploads.add(bean);
        Log.d("CrashUpload", "not sent: " + bean.getJson());
    }

    public static List<d> getUploads() {
        return sUploads;
    }
}
