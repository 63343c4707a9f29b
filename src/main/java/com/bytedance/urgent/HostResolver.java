/*
 * Rewrites download URLs so they point at the host's CDN domain, and lets a server settings
 * payload switch this off through parseConfig. Both domains come from UrgentGuard.callback, with
 * fixed fallbacks whenever the callback throws. interceptEnabled is a static flag shared by all
 * calls and starts out enabled.
 */
package com.bytedance.urgent;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HostResolver {

    /**
     * 是否启用域名拦截
     */
    private static boolean interceptEnabled = true;

    /**
     * Returns the input unchanged when interception is off, when the URL is null or empty, or when
     * any step throws.
     */
    public static String rewriteUrl(String originUrl) {
        String rewrittenUrl = originUrl;
        if (!interceptEnabled) {
            return rewrittenUrl;
        }

        try {
            if (!TextUtils.isEmpty(rewrittenUrl)) {
                rewrittenUrl = replaceHost(getCdnHost(), rewrittenUrl);
            }
        } catch (Exception ignored) {
        }

        return rewrittenUrl;
    }

    private static String replaceHost(String host, String originUrl) {
        String rewrittenUrl = originUrl;
        Pattern pattern = Pattern.compile("http[s]*://([^/]+)/(.*)");
        Matcher matcher = pattern.matcher(rewrittenUrl);
        if (matcher.find()) {
            rewrittenUrl = "https://" + host + "/" + matcher.group(2);
        }

        return rewrittenUrl;
    }

    /**
     * 解析配置文件
     */
    public static void parseConfig(String appSettingsStr) {
        // Follows a chain of checks: message must equal "success" ignoring case, then
        // data.app.intercept_host_config must exist. A missing node or malformed JSON leaves the
        // flag as it was.
        try {
            JSONObject appSettingJson = new JSONObject(appSettingsStr);

            String message = appSettingJson.optString("message");
            if (TextUtils.isEmpty(message) || !"success".equalsIgnoreCase(message)) {
                return;
            }

            JSONObject data = appSettingJson.optJSONObject("data");
            if (data == null) {
                return;
            }

            JSONObject app = data.optJSONObject("app");
            if (app == null) {
                return;
            }

            JSONObject settings = app.optJSONObject("intercept_host_config");
            if (settings == null) {
                return;
            }

            // A value above zero enables interception and zero or below disables it. A missing key
            // reads as -1 and keeps the current setting.
            int enable = settings.optInt("intercept_cdn_host", -1);
            if (enable != -1) {
                interceptEnabled = enable > 0;
            }
        } catch (Throwable ignored) {
        }
    }


    public static String getApiHost(){
        // Anything thrown, including from an unset callback, yields the fixed fallback domain.
        try {
            return UrgentGuard.callback.getApiHost();
        } catch (Throwable ignored) {
            return  "api.service.example";
        }
    }

    private static String getCdnHost(){
        try {
            return UrgentGuard.callback.getCdnHost();
        } catch (Throwable ignored) {
            return  "cdn.service.example";
        }
    }
}
