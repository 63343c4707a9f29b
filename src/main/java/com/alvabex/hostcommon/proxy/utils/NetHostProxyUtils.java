/*
 * Forwards host and URL work to NetHostUtils: rewriting or resolving URLs, reading the API, CDN,
 * WebSocket and image hosts, and setting each host from a work host and a city. It holds no state
 * of its own.
 */
package com.alvabex.hostcommon.proxy.utils;

import com.alvabex.android.common.businesslib.common.network.NetHostUtils;

public class NetHostProxyUtils {
    /**
     * 替换指定的url中的host.
     *
     * @param url         原url
     * @param defHost     默认Host
     * @return 替换后的url
     */
    @NewProxy(version = 313)
    public static String renameUrl(String url, String defHost) {
        // The argument order is swapped on the way through: this method takes the url first, but
        // rewriteHost receives defHost first, so both positions must be kept in step when either
        // side is edited.
        return NetHostUtils.rewriteHost(defHost, url);
    }

    @NewProxy(version = 356)
    public static String filterEnvironment(String url, int type) {
        // The int type is passed unchanged with the url to resolveUrl.
        return NetHostUtils.resolveUrl(url,type);
    }

    @NewProxy(version = 313)
    public static String renameDownloadUrl(String url) {
        return NetHostUtils.resolveDefaultUrl(url);
    }

    @NewProxy(version = 313)
    public static String getHost() {
        // Maps to getApiHost, so the plain name getHost here means the API host.
        return NetHostUtils.getApiHost();
    }

    @NewProxy(version = 313)
    public static String getCdnHost() {
        return NetHostUtils.getCdnHost();
    }

    @NewProxy(version = 356)
    public static String getWebSocketHost() {
        return NetHostUtils.getWebSocketHost();
    }

    @NewProxy(version = 313)
    public static String getImgHost() {
        return NetHostUtils.getImgHost();
    }

    @NewProxy(version = 313)
    public static void setJiangsuLauncherName(String launcherName) {
        NetHostUtils.setLaunchName(launcherName);
    }

    @NewProxy(version = 313)
    public static void setApiUrl(String workHost, String city) {
        NetHostUtils.setApiUrl(workHost, city);
    }

    @NewProxy(version = 313)
    public static void setImgUrl(String workHost, String city) {
        NetHostUtils.setImgUrl(workHost, city);
    }

    @NewProxy(version = 313)
    public static void setCdnUrl(String workHost, String city) {
        NetHostUtils.setCdnUrl(workHost, city);
    }

    @NewProxy(version = 356)
    public static void setWebSocketUrl(String workHost, String city) {
        NetHostUtils.setWebSocketUrl(workHost,city);
    }
}
