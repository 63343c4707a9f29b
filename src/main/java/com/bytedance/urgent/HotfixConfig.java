/*
 * Declares what the host app supplies to the hotfix flow. This covers version bounds, the API and
 * CDN domains, the application context, the main activity to relaunch, a patch-download callback,
 * common request parameters, and timeout and retry limits.
 */
package com.bytedance.urgent;

import android.content.Context;

import java.io.File;
import java.util.Map;

interface HotfixConfig {

    /**
     * 获取版本代码
     *
     * @return 版本号
     */
    int getVersionCode();

    int getMinVersionCode();

    /**
     * 获取 CDN 域名，用于替换补丁下载地址中的域名
     */
    String getCdnHost();

    /**
     * 获取应用的 Application Context
     */
    Context getContext();

    /**
     * 获取接口域名，用于请求补丁配置
     */
    String getApiHost();

    /**
     * 获取应用主 Activity 的类名，用于热修复成功后重启 App
     *
     * @return MainActivity Class
     */
    Class<?> getMainActivityClass();

    /**
     * 补丁下载完成以后的回调
     *
     * @param patchFile 补丁文件
     */
    void onPatchDownloaded(File patchFile);

    /**
     * 公共参数
     */
    Map<String, Object> getCommonParams();


    int getTimeoutSeconds();
    int getMaxRetryCount();
}
