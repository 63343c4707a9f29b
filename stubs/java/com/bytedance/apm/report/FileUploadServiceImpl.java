// Stand-in for the APM file upload (com.bytedance.apm.report.FileUploadServiceImpl). Plain: it keeps
// each request where it can be read back, logs, sends nothing, and answers onFail, since nothing went
// out.
package com.bytedance.apm.report;

import android.util.Log;

import com.bytedance.services.apm.api.IFileUploadCallback;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileUploadServiceImpl {
    public static final class Upload {
        public final String aid;
        public final String deviceId;
        public final String type;
        public final List<String> paths;
        public final String name;
        public final JSONObject extra;

        Upload(String aid, String deviceId, String type, List<String> paths, String name, JSONObject extra) {
            this.aid = aid;
            this.deviceId = deviceId;
            this.type = type;
            this.paths = paths;
            this.name = name;
            this.extra = extra;
        }
    }

    private static final List<Upload> sUploads = new CopyOnWriteArrayList<>();

    public static List<Upload> getUploads() {
        return sUploads;
    }

    public void uploadFiles(String aid, String deviceId, String type, List<String> paths, String name,
                            JSONObject extra, IFileUploadCallback callback) {
        sUploads.add(new Upload(aid, deviceId, type, paths, name, extra));
        Log.d("FileUpload", "not sent: " + type + " " + paths);
        if (callback != null) {
            callback.onFail("not sent");
        }
    }
}
