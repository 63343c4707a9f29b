/*
 * Sends crash-related data through the bytedance libraries. uploadFile ships a file with the APM
 * query parameters as extra data. reportStackTrace turns a stack trace plus custom fields into an
 * ENSURE crash record, building its text with stackTraceToString and attaching the fields with
 * addCustomData. Its runnable is handed to p.b().a and passes itself back with 500 until q.e() is
 * true.
 */
package com.alvabex.android.common.businesslib.common.app.crash;

import android.text.TextUtils;

import com.bytedance.apm.ApmContext;
import com.bytedance.apm.report.FileUploadServiceImpl;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.entity.d;
import com.bytedance.crash.q;
import com.bytedance.crash.runtime.a.e;
import com.bytedance.crash.runtime.p;
import com.bytedance.crash.upload.i;
import com.bytedance.crash.util.ac;
import com.bytedance.services.apm.api.IFileUploadCallback;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.deviceregister.base.RegistrationHeaderHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CrashReporter {


    /**
     * Each query parameter is copied separately, so one failing entry is skipped without losing
     * the others. When deleteAfterUpload is true, the file is deleted in both onSuccess and
     * onFail, so it is gone whatever the outcome. When it is false, the file is kept.
     */
    public static void uploadFile(String eventName, File file, boolean deleteAfterUpload) {
        JSONObject extraData = new JSONObject();

        for (Map.Entry<String, String> entry : ApmContext.getQueryParamsMap().entrySet()) {
            try {
                extraData.put(entry.getKey(), entry.getValue());
            } catch (Throwable ignored) {
            }
        }
        FileUploadServiceImpl service = new FileUploadServiceImpl();
        service.uploadFiles("" + RegistrationHeaderHelper.getAppId(),
                TeaAgent.getServerDeviceId(), eventName,
                Collections.singletonList(file.getAbsolutePath()),
                file.getName(), extraData, new IFileUploadCallback() {
                    @Override
                    public void onSuccess() {
                        if (deleteAfterUpload) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        if (deleteAfterUpload) {
                            file.delete();
                        }
                    }
                });
    }


    /**
     * The thread name is read here, before the runnable is handed off, so the record names the
     * calling thread rather than the one that runs it.
     */
    public static void reportStackTrace(final StackTraceElement[] stackTraceElements, final String stack, final HashMap<String, String> customJson) {
        final String currentThreadName = Thread.currentThread().getName();
        p.b().a(new Runnable() {
            @Override
            public void run() {
                if (!q.e()) {
                    // Passing this hands the same runnable back with 500, and there is no retry
                    // limit, so it keeps doing so until q.e() returns true.
                    p.b().a(this, 500);
                } else {
                    try {
                        // Nothing is reported when the array is null or empty, when its first
                        // element is null, or when the joined trace text is empty. Any Throwable
                        // during reporting is swallowed.
                        if (stackTraceElements != null && stackTraceElements.length != 0) {
                            StackTraceElement throwTrace = stackTraceElements[0];
                            if (throwTrace == null) {
                                return;
                            }
                            String stackTraceStr = stackTraceToString(stackTraceElements, 0);
                            if (TextUtils.isEmpty(stackTraceStr)) {
                                return;
                            }
                            // The first frame is passed as the throw site, while the whole array
                            // from index 0 becomes the trace text.
                            d crashBean = d.a(throwTrace, stackTraceStr, stack, currentThreadName, true, "EnsureNotReachHere", "core_exception_monitor");
                            addCustomData(customJson, crashBean);
                            e.a().a(CrashType.ENSURE, crashBean);
                            i.a(null, crashBean);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        });
    }

    /**
     * Puts every entry of customData into one JSON object and attaches it under "custom" only
     * after the loop. A failure on any key therefore leaves the record with no custom object, and
     * a null map adds nothing.
     */
    static void addCustomData(Map<String, String> customData, d crashBean) {
        try {
            JSONObject json = new JSONObject();
            if (customData != null) {

                Set<String> keys = customData.keySet();
                for (String key : keys) {
                    json.put(key, customData.get(key));
                }
                crashBean.a("custom", json);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Appends frames from index skipN to the end through ac.a. A skipN at or past the length gives
     * an empty string, while a null or empty array gives null.
     */
    static String stackTraceToString(StackTraceElement[] stackTraceElements, int skipN) {
        if (stackTraceElements != null && stackTraceElements.length > 0) {

            StringBuilder stackStr = new StringBuilder();
            for (int i = skipN; i < stackTraceElements.length; i++) {
                ac.a(stackTraceElements[i], stackStr);
            }
            return stackStr.toString();
        }
        return null;
    }
}
