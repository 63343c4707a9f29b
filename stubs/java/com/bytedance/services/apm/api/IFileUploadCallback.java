// Stand-in for the APM file-upload callback (com.bytedance.services.apm.api.IFileUploadCallback).
package com.bytedance.services.apm.api;

public interface IFileUploadCallback {
    void onSuccess();

    void onFail(String error);
}
