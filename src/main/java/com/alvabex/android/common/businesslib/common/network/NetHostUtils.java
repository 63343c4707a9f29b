/*
 * Holds the hosts and schemes that app requests are redirected to, and rewrites URLs to use them.
 * Overrides for the API, image, CDN and web socket hosts are set through the setXxxUrl methods,
 * kept in static fields and persisted to the "host_domain_info" preferences. The static block
 * reloads them when the class loads. Each getter falls back to ChannelConfig when no override is
 * set. resolveUrl (called from HostInterceptor) and resolveHostUrl choose a target host and call
 * rewriteHost, which keeps the path and query, picks the scheme, and strips tracking parameters
 * for a few listed paths.
 */
package com.alvabex.android.common.businesslib.common.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.URIUtils;
import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.monitor.ErrorReporter;
import com.alvabex.android.common.businesslib.common.util.ConfigStore;
import com.pluto.Pluto;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetHostUtils {
    private static Pattern hostUrlPattern;

    static {
        // The static block runs before the field initializers written below it. The host and
        // schema fields have no initializer, so the values loaded here survive; giving those
        // fields an initializer would overwrite them after loading.
        SharedPreferences sp = Pluto.getSharedPreferences(BaseApplication.getInst(), "host_domain_info",
                Context.MODE_PRIVATE);
        String ptype = sp.getString("channel_ptype", "");
        String channelType = "channeltype:" + ptype;
        // Only setApiUrl writes channel_ptype. Stored image, CDN and web socket hosts are
        // therefore reloaded only if an API host was also saved under the same channel plus
        // package type; otherwise the whole preferences file is cleared.
        if (!TextUtils.isEmpty(ptype) && (ptype.equals(BaseApplication.getInst().getChannel() + ChannelConfig.packageType))) {
            apiHost = sp.getString("api_host", null);
            apiSchema = sp.getString("api_schema", null);

            imgHost = sp.getString("img_host", null);
            imgSchema = sp.getString("img_schema", null);

            cdnHost = sp.getString("cdn_host", null);
            cdnSchema = sp.getString("cdn_schema", null);

            webSocketHost = sp.getString("web_socket_host", null);
            webSocketSchema = sp.getString("web_socket_schema", null);
        } else {
            // stored hosts belong to another channel or package type
            sp.edit().clear().apply();
        }

        // Compared exactly against the original URI path in isSpecialPath. For these paths,
        // rewriteHost removes the openudid, oaid and cdid parameters.
        specialPaths = Arrays.asList(
                "/video_api/get_category/v5/",
                "/api/suggest_words/",
                "/vapp/action/add_watch_time/",
                "/vapp/action/history/",
                "/vapp/tv/get_domain/v1/"
        );
    }

    /**
     * Evaluated once at class load. It is true only on the Sichuan channel when the package
     * manager resolves the named activity in another package; resolveUrl then appends a fixed
     * external_launch_name.
     */
    public static final boolean isExternalLaunchAvailable = isSichuanChannel() && (BaseApplication.getInst().getPackageManager().resolveActivity(
            new Intent().setClassName("tv.icntv.ott", "com.istv.ui.app.detailott.detail.DetailActivity"), 0) != null);
    private static String launchName = "";
    private static long bootTime = SystemClock.elapsedRealtime();

    private static HashSet<String> monitorDomains;
    private static String apiHost;
    private static String apiSchema;

    private static String imgHost;
    private static String imgSchema;

    private static String cdnHost;
    private static String cdnSchema;

    private static String webSocketHost;
    private static String webSocketSchema;

    /**
     * Each parameter is removed by searching for "&name=value", with the value read from the
     * original URI, so a parameter that directly follows "?" is not matched. Example: original
     * ...?a=1&oaid=7 gives ...?a=1.
     */
    public static String stripTrackingParams(Uri oriUri, String replaced) {
        String openudidParam = "&openudid=" + oriUri.getQueryParameter("openudid");
        String oaidParam = "&oaid=" + oriUri.getQueryParameter("oaid");
        String cdidParam = "&cdid=" + oriUri.getQueryParameter("cdid");
        String stripped = replaced.replaceFirst(openudidParam, "");
        stripped = stripped.replaceFirst(oaidParam, "");
        stripped = stripped.replaceFirst(cdidParam, "");
        return stripped;
    }

    static final List<String> specialPaths;

    public static String rewriteHost(String host, String original) {
        // Compiled lazily on first use and then reused. "http[s]*" also matches plain "http".
        if (hostUrlPattern == null) {
            hostUrlPattern = Pattern.compile("http[s]*://([^/]+)/(.*)");
        }
        Matcher matcher = hostUrlPattern.matcher(original);
        if (matcher.find()) {
            Uri uri = Uri.parse(original);
            String scheme = uri.getScheme();
            String path = uri.getPath();
            // For the API host the scheme is http if shouldUseHttp is true, else the stored
            // apiSchema when it is http or https, else https; the settings endpoint also drops to
            // http when settingsFallbackHttp is enabled. For the image and CDN hosts, a valid
            // stored schema replaces the original one and shouldUseHttp still wins. Any other host
            // keeps the original scheme.
            if (host.equals(getApiHost())) {
                scheme = shouldUseHttp(original) ? "http" : isHttpScheme(apiSchema) ? apiSchema : "https";

                if (original.contains("/service/settings/v2/") && AppSettings.getInstance()
                        .settingsFallbackHttp.enable()) {
                    scheme = "http";
                }
            } else if (host.equals(getImgHost())) {
                if (isHttpScheme(imgSchema)) {
                    scheme = imgSchema;
                }

                if (shouldUseHttp(original)) {
                    scheme = "http";
                }
            } else if (host.equals(getCdnHost())) {
                if (isHttpScheme(cdnSchema)) {
                    scheme = cdnSchema;
                }

                if (shouldUseHttp(original)) {
                    scheme = "http";
                }
            }
            // Hebei builds always end with http, whatever the branches above chose.
            if (ChannelConfig.isHebei()) {
                scheme = "http";
            }
            String replaced = scheme + "://" + host + "/" + matcher.group(2);
            // The check uses the original URI's path, not the rewritten URL.
            if (isSpecialPath(path)) {
                replaced = stripTrackingParams(uri, replaced);
            }
            return replaced;
        } else {
            if (Logger.debug()) {
                Logger.d("TTNET-NetHostUtils", "url: " + original);
            }
            return original;
        }
    }

    /**
     * Empty URLs and URLs containing "passport" are never forced to http; for all others, any one
     * of the three switches forces it.
     */
    public static boolean shouldUseHttp(String url) {
        return !TextUtils.isEmpty(url) && !url.contains("passport") && (AppSettings
                .getInstance().forceHttp.enable() || BoeHelper.isBoeOpen() || ConfigStore.getInstance().getBoolean
                ("force_http", false));
    }

    private static boolean isSpecialPath(String path) {
        return specialPaths.contains(path);
    }

    private static boolean isHttpScheme(String schema) {
        return !TextUtils.isEmpty(schema) && (schema.equals("http") || schema.equals
                ("https"));
    }

    /**
     * Built on the first call and never rebuilt. The API host and the app host mapping are read at
     * that moment, so a later setApiUrl or settings change does not reach the set. synchronized
     * keeps concurrent first calls from building it twice.
     */
    public static synchronized HashSet<String> getMonitorDomains() {
        if (monitorDomains == null) {
            monitorDomains = new HashSet<>();
            monitorDomains.add("log.apphub.example");
            monitorDomains.add("applog.apphub.example");
            monitorDomains.add("lf.apphub.example");
            monitorDomains.add("ichannel.apphub.example");

            monitorDomains.add("security.apphub.example");
            monitorDomains.add("ib.apphub.example");
            monitorDomains.add("mon.apphub.example");
            monitorDomains.add("mssdk.apphub.example");

            monitorDomains.add("monsetting.newsfeed.example");
            monitorDomains.add("mon.newsfeed.example");
            monitorDomains.add("isub.apphub.example");
            monitorDomains.add("abtest-ch.apphub.example");

            monitorDomains.add(getApiHost());

            monitorDomains.add("gecko.apphub.example");

            monitorDomains.add("mssdk.corpnet.example");
            monitorDomains.add("mon.cloudgate.example");
            monitorDomains.add("log.cloudgate.example");
            monitorDomains.add("applog.cloudgate.example");
            monitorDomains.add("rtlog.cloudgate.example");

            Iterator<String> mappedHosts = AppSettings.getInstance().appHostMapping.get().iterator();
            while (mappedHosts.hasNext()) {
                monitorDomains.add(mappedHosts.next());
            }
        }
        return monitorDomains;
    }

    /**
     * urlType 0 marks a non-image request from HostInterceptor and 1 an image request. An empty or
     * null url is returned as is. A throwable inside the host step leaves the URL as it was before
     * that step, and one anywhere later returns the value reached so far.
     */
    public static String resolveUrl(String url, final int urlType) {
        try {
            if (StringUtils.isEmpty(url)) {
                return url;
            }

            try {
                URI uri = URIUtils.safeCreateUri(url);
                String host = uri.getHost();
                if (urlType == 0) {
                    //api域名
                    if (getMonitorDomains().contains(host)) {
                        url = rewriteHost(getApiHost(), applyChannelParam(url, uri.getPath()));
                        // When BoeHelper.isBoeOpen is true, paths that are neither log paths nor
                        // passport paths then move from the API host to the fixed staging host.
                        if (BoeHelper.isBoeOpen() && !BoeHelper.isLogPath(uri
                                .getPath()) && !uri.getPath().contains("passport")) {
                            url = url.replaceFirst(getApiHost(), "boe.staging.example");
                        }
                    }
                } else if (urlType == 1 && ChannelConfig.isHebei()) {
                    if (url.contains("-sign.")) {
                        url = rewriteHost(ChannelConfig.getTestHost(), url);
                    } else {
                        url = rewriteHost(NetHostUtils.getImgHost(), url);
                    }
                }
            } catch (Throwable e) {
                //ignore
            }

            // replace changes every "https" in the string, not only the scheme.
            if (ChannelConfig.isHebei()) {
                url = url.replace("https", "http");
            }

            StringBuilder urlBuilder = new StringBuilder(url);
            Logger.d("NetHostUtils", "url=" + url);
            if (isJiangsuChannel() || isSichuanChannel()) {
                if (url.indexOf('?') < 0) {
                    urlBuilder.append("?");
                } else {
                    urlBuilder.append("&");
                }
                if (isJiangsuChannel()) {
                    urlBuilder.append("external_launch_name=" + launchName.replace(".", "-"));
                } else {
                    if (isExternalLaunchAvailable) {
                        urlBuilder.append("external_launch_name=" + "detailott-detail-DetailActivity");
                    }
                }
                url = urlBuilder.toString();
            }
        } catch (Throwable throwable) {

        }
        return url;
    }

    /**
     * 应用特殊的channel参数
     */
    private static String applyChannelParam(String url, String path) {
        // An empty path leaves the URL unchanged.
        if (TextUtils.isEmpty(path)) {
            return url;
        }
        // Only the three listed video paths and the two listed tvChannelTag values are affected,
        // and every "channel=" in the URL gets the tag as a prefix. Example: tag T turns
        // channel=abc into channel=T-abc.
        if (path.contains("/video/openapi/") || path.contains("/video/play/1/") || path.contains("/video/fplay/1/")) {
            if ("bestv".equals(ChannelConfig.tvChannelTag) || "wasu".equals(ChannelConfig.tvChannelTag)) {
                return url.replace("channel=", "channel=" + ChannelConfig.tvChannelTag + "-");
            }
        }

        return url;
    }

    /**
     * resolveUrl reads this on every Jiangsu request and turns its dots into dashes there.
     */
    public static void setLaunchName(String name) {
        launchName = name;
    }

    public static boolean isSichuanChannel() {
        return "joyu_sichuan".equals(BaseApplication.getInst().getChannel());
    }

    public static boolean isJiangsuChannel() {
        return "joyu_jiangsu".equals(BaseApplication.getInst().getChannel()) || "joyu_jiangsu_newtv".equals(BaseApplication.getInst().getChannel());
    }

    public static boolean isAnhuiChannel() {
        return "joyu_anhui".equals(BaseApplication.getInst().getChannel());

    }

    /**
     * Returns the override when it is non-empty, otherwise ChannelConfig's default. The image, CDN
     * and web socket getters follow the same rule.
     */
    public static String getApiHost() {
        if (!TextUtils.isEmpty(apiHost)) {
            return apiHost;
        }
        return ChannelConfig.getApiHost();
    }

    public static String getImgHost() {
        if (!TextUtils.isEmpty(imgHost)) {
            return imgHost;
        }
        return ChannelConfig.getImgHost();
    }

    public static String getCdnHost() {
        if (!TextUtils.isEmpty(cdnHost)) {
            return cdnHost;
        }
        return ChannelConfig.getCdnHost();
    }

    /**
     * Always ChannelConfig's CDN host; any stored override is ignored.
     */
    public static String getDefaultCdnHost() {
        return ChannelConfig.getCdnHost();
    }

    public static String getWebSocketHost() {
        if (!TextUtils.isEmpty(webSocketHost)) {
            return webSocketHost;
        }
        return ChannelConfig.getWebSocketHost();
    }

    /**
     * The URI constructor throws when schema and host do not form a valid URI. Invalid input then
     * changes neither the fields nor the preferences and is only reported. This setter also
     * records channel_ptype, which the static block needs on the next launch before it reloads any
     * stored host.
     */
    public static void setApiUrl(String schema, String host) {
        try {
            // throws if schema and host do not form a valid URI
            new URI(schema + "://" + host);
            apiHost = host;
            apiSchema = schema;
            SharedPreferences sp = Pluto.getSharedPreferences(BaseApplication.getInst(), "host_domain_info",
                    Context.MODE_PRIVATE);
            sp.edit().putString("api_host", apiHost).putString("api_schema", apiSchema).putString("channel_ptype", BaseApplication.getInst().getChannel() + ChannelConfig.packageType).apply();
        } catch (Exception e) {
            ErrorReporter.report("intercept_api",
                    e.toString());
        }
    }

    /**
     * Validation works as in setApiUrl, but channel_ptype is not written, so after a restart this
     * override is kept only if setApiUrl stored a matching channel_ptype.
     */
    public static void setImgUrl(String schema, String host) {
        try {
            new URI(schema + "://" + host);

            imgHost = host;
            imgSchema = schema;
            SharedPreferences sp = Pluto.getSharedPreferences(BaseApplication.getInst(), "host_domain_info",
                    Context.MODE_PRIVATE);
            sp.edit().putString("img_host", imgHost).putString("img_schema", imgSchema)
                    .apply();
        } catch (Exception e) {
            ErrorReporter.report("intercept_img",
                    e.toString());
        }
    }

    public static void setCdnUrl(String schema, String host) {
        try {
            new URI(schema + "://" + host);
            cdnHost = host;
            cdnSchema = schema;
            SharedPreferences sp = Pluto.getSharedPreferences(BaseApplication.getInst(), "host_domain_info",
                    Context.MODE_PRIVATE);
            sp.edit().putString("cdn_host", cdnHost).putString("cdn_schema", cdnSchema).apply();
        } catch (Exception e) {
            ErrorReporter.report("intercept_cdn",
                    e.toString());
        }
    }

    /** The schema stored with the web socket host; null if none was set. */
    public static String getWebSocketSchema() {
        return webSocketSchema;
    }

    public static void setWebSocketUrl(String schema, String host) {
        try {
            new URI(schema + "://" + host);
            webSocketHost = host;
            webSocketSchema = schema;
            SharedPreferences sp = Pluto.getSharedPreferences(BaseApplication.getInst(), "host_domain_info",
                    Context.MODE_PRIVATE);
            sp.edit().putString("web_socket_host", webSocketHost).putString("web_socket_schema", webSocketSchema).apply();
        } catch (Exception e) {
            ErrorReporter.report("intercept_web_socket",
                    e.toString());
        }
    }

    /**
     * Uses the current CDN host, including any override.
     */
    public static String resolveDefaultUrl(String url) {
        return resolveHostUrl(url, false);
    }

    /**
     * Does nothing unless the interceptCdnHost setting is enabled. On Hebei builds, URLs
     * containing "-sign." go to the test image host and all others to the CDN host. Elsewhere,
     * useDefaultCdn picks ChannelConfig's CDN host instead of the override. An exception leaves
     * the URL as it was.
     */
    public static String resolveHostUrl(String url, boolean useDefaultCdn) {
        if (!AppSettings.getInstance().interceptCdnHost.enable()) {
            return url;
        }
        try {
            if (!TextUtils.isEmpty(url)) {
                if (ChannelConfig.isHebei()) {
                    if (url.contains("-sign.")) {
                        url = rewriteHost(ChannelConfig.getTestImgHost(), url);
                    } else {
                        url = rewriteHost(NetHostUtils.getCdnHost(), url);
                    }
                } else {
                    if (useDefaultCdn) {
                        url = rewriteHost(getDefaultCdnHost(), url);
                    } else {
                        url = rewriteHost(getCdnHost(), url);
                    }
                }
            }
        } catch (Exception e) {

        }
        return url;
    }
}
