/*
 * Two parts share this class. For connectivity, getNetworkType reads the active network each time
 * it is called, and one broadcast receiver on the application context passes type changes to the
 * registered observers. For requests, every public method turns its maps and pairs into headers
 * and a form, multipart or raw body, then calls request. request runs one SsHttpCall and applies
 * the size limit. successBody and text turn a non-2xx status into an exception, which the public
 * wrapper catches. All state is static, so every caller shares the observers and the receiver.
 */
package com.alvabex.android.common.businesslib.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.DownloadFileTooLargeException;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.bytedance.retrofit2.SsHttpCall;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ttnet.http.IRequestHolder;
import com.bytedance.ttnet.http.RequestContext;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.applog.NetUtil;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.util.HttpUtils;
import com.alvabex.android.foundation.network.Header;
import com.alvabex.android.foundation.network.message.HttpResponseInfo;
import com.alvabex.android.foundation.network.message.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The app's HTTP helpers and connectivity state. Requests go through the app's interceptors
 * (RetrofitUtils) and OkHttp. The int first argument of the request methods is the largest body
 * accepted, in bytes (0 or less: no limit). Failures are logged and answered with null (false for
 * downloads).
 */
public class NetworkHelper {
    private static final String TAG = "NetworkHelper";
    /**
     * CopyOnWriteArraySet: onReceive iterates a snapshot, so observers may register while a change
     * is being dispatched.
     */
    private static final Set<NetworkChangeListener> sObservers = new CopyOnWriteArraySet<>();
    /**
     * sReceiver and sReceiverContext are only touched inside the synchronized ensureReceiver.
     */
    private static BroadcastReceiver sReceiver;
    private static Context sReceiverContext;
    /**
     * This is the last type passed on. It is volatile because the receiver writes it on the main
     * thread while ensureReceiver may run on another.
     */
    private static volatile NetworkUtils.NetworkType sLastType;

    /**
     * Registering the same observer again changes nothing, so each observer hears a change once.
     */
    public static void registerNetChangeObserver(NetChangeObserver observer) {
        if (observer == null) {
            return;
        }
        // The receiver is registered before the observer is added. The first registration also
        // records the current type.
        ensureReceiver();
        sObservers.add(observer);
    }

    private static synchronized void ensureReceiver() {
        Context context = BaseApplication.getInst();
        // A new BaseApplication instance gets a fresh receiver and a fresh record of the current
        // type.
        if (sReceiver != null && sReceiverContext == context) {
            return;
        }
        sReceiverContext = context;
        // Recording the current type before registering means that a broadcast reporting a state
        // already seen, such as one delivered right at registration, reaches no observer.
        sLastType = getNetworkType();
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkUtils.NetworkType type = getNetworkType();
                // Only a real change of type is passed on.
                if (type == sLastType) {
                    return;
                }
                sLastType = type;
                for (NetworkChangeListener observer : sObservers) {
                    observer.onReceive(type);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The three-argument overload with RECEIVER_EXPORTED is used from API 33; older releases
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(sReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(sReceiver, filter);
        }
    }

    public static NetworkUtils.NetworkType getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInst().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that is listed but not connected counts as NONE.
            if (info == null || !info.isAvailable() || !info.isConnected()) {
                return NetworkUtils.NetworkType.NONE;
            }
            // Ethernet is reported as WIFI, so isWifiOn is also true on a wired connection.
            if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return NetworkUtils.NetworkType.WIFI;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Example: LTE gives MOBILE_4G and NR gives MOBILE_5G; a subtype not listed here,
                // such as HSPAP, falls to plain MOBILE.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return NetworkUtils.NetworkType.MOBILE_2G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return NetworkUtils.NetworkType.MOBILE_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkUtils.NetworkType.MOBILE_4G;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NetworkUtils.NetworkType.MOBILE_5G;
                    default:
                        return NetworkUtils.NetworkType.MOBILE;
                }
            }
            // Any other connected type, such as Bluetooth or VPN, is reported as MOBILE.
            return NetworkUtils.NetworkType.MOBILE;
        } catch (Throwable t) {
            // Any failure while reading the connectivity state, such as a missing permission,
            // reads as NONE.
            return NetworkUtils.NetworkType.NONE;
        }
    }

    public static boolean isWifiOn() {
        return getNetworkType() == NetworkUtils.NetworkType.WIFI;
    }

    public static boolean isNetworkOn() {
        // Every type but NONE counts, including a connected type not classified above.
        return getNetworkType() != NetworkUtils.NetworkType.NONE;
    }

    // ---- requests ----

    static SsResponse<byte[]> request(String method, String url, List<com.bytedance.retrofit2.client.Header> headers,
                                      TypedOutput body, int maxLength) throws Exception {
        Request request = new Request.Builder().url(url).headers(headers).method(method, body).build();
        // The call goes through the interceptor chain from RetrofitUtils, and execute returns the
        // completed response that the rest of the method reads.
        SsResponse<?> response = new SsHttpCall<byte[]>(request, RetrofitUtils.getInterceptors(), null, byte[].class).execute();
        Object responseBody = response.body();
        // A body that is not already bytes is turned into its String form in UTF-8; for example, a
        // String body "ok" becomes 2 bytes. A null body stays null.
        byte[] bytes = responseBody instanceof byte[] ? (byte[]) responseBody : responseBody == null ? null : String.valueOf(responseBody).getBytes(StandardCharsets.UTF_8);
        // The limit is tested on the body already received. Example: maxLength 1024 with a
        // 2000-byte body throws DownloadFileTooLargeException; maxLength 0 never throws.
        if (maxLength > 0 && bytes != null && bytes.length > maxLength) {
            throw new DownloadFileTooLargeException("body of " + bytes.length + " bytes is over " + maxLength);
        }
        // The response is rebuilt so that every caller gets a byte[] body with the original status
        // and headers.
        return new SsResponse<>(response.code(), response.headers(), bytes);
    }

    static byte[] successBody(SsResponse<byte[]> response) throws HttpResponseException {
        // isSuccessful is the 2xx test; a 404 becomes HttpResponseException(404, "HTTP 404").
        if (!response.isSuccessful()) {
            throw new HttpResponseException(response.code(), "HTTP " + response.code());
        }
        // A successful response with no body gives an empty array, so callers of successBody never
        // get null.
        return response.body() == null ? new byte[0] : response.body();
    }

    private static String text(SsResponse<byte[]> response) throws HttpResponseException {
        // The body is decoded as UTF-8, whatever charset the response declares.
        return new String(successBody(response), StandardCharsets.UTF_8);
    }

    private static List<com.bytedance.retrofit2.client.Header> headers(Map<String, String> map, Header... extra) {
        // Map entries come first, in the map's iteration order, then the extras; null extras are
        // skipped and duplicate names are kept as separate headers.
        List<com.bytedance.retrofit2.client.Header> list = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                list.add(new com.bytedance.retrofit2.client.Header(e.getKey(), e.getValue()));
            }
        }
        if (extra != null) {
            for (Header h : extra) {
                if (h != null) {
                    list.add(new com.bytedance.retrofit2.client.Header(h.getName(), h.getValue()));
                }
            }
        }
        return list;
    }

    private static TypedOutput form(List<NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        // The catch is needed because encode declares UnsupportedEncodingException; UTF-8 is
        // always supported, so it does not fire.
        try {
            // Example: (a, "x y") and (b, null) give "a=x+y&b="; URLEncoder writes a space as '+'.
            for (NameValuePair p : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
        } catch (IOException ignored) {
        }
        return new TypedByteArray("application/x-www-form-urlencoded", sb.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static List<NameValuePair> pairs(Map<String, String> map) {
        List<NameValuePair> list = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                list.add(new NameValuePair(e.getKey(), e.getValue()));
            }
        }
        return list;
    }

    private static TypedOutput multipart(Map<String, TypedOutput> parts, Map<String, String> fields) throws IOException {
        // A random UUID as the boundary makes it very unlikely to appear inside the data, where it
        // would end a part early.
        String boundary = UUID.randomUUID().toString();
        // The whole multipart body is assembled in memory before it is sent.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Text fields are written before the binary parts, each as a delimiter line, a
        // Content-Disposition header, a blank line and the value.
        if (fields != null) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        if (parts != null) {
            for (Map.Entry<String, TypedOutput> e : parts.entrySet()) {
                TypedOutput part = e.getValue();
                // The filename parameter is added only when the part has a file name.
                String file = part.fileName() != null ? "; filename=\"" + part.fileName() + "\"" : "";
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"" + file
                        + "\r\nContent-Type: " + part.mimeType() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                part.writeTo(out);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
        }
        // The closing delimiter ends with two dashes, which marks the end of the form.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // Content-Type carries the same boundary, which the server needs to split the parts.
        return new TypedByteArray("multipart/form-data; boundary=" + boundary, out.toByteArray(), null);
    }

    public static byte[] downloadFile(int maxLength, String url) throws IOException {
        try {
            return successBody(request("GET", url, null, null, maxLength));
        } catch (IOException e) {
            // IOExceptions pass through unchanged; any other exception is wrapped, so callers
            // handle one type.
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Saves the body as targetDir/targetName. On failure networkExceptionResult[0] gets the error
     * code of HttpUtils.getErrorCode.
     */
    public static boolean downloadFile(int maxLength, String url, String targetDir, String targetName, String contentHashCode,
                                       IDownloadPublisher<String> publisher, String protocol, TaskInfo model,
                                       List<NameValuePair> header, String[] netWorkType, int[] networkExceptionResult) {
        try {
            List<com.bytedance.retrofit2.client.Header> list = new ArrayList<>();
            if (header != null) {
                for (NameValuePair p : header) {
                    list.add(new com.bytedance.retrofit2.client.Header(p.getName(), p.getValue()));
                }
            }
            // The whole body is held in memory and written in one go, so maxLength also caps the
            // memory used.
            byte[] data = successBody(request("GET", url, list, null, maxLength));
            File dir = new File(targetDir);
            // An existing directory is used as it is; mkdirs also creates missing parents.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + targetDir);
            }
            // FileOutputStream replaces an existing file of the same name; try-with-resources
            // closes it even if the write fails.
            try (OutputStream out = new FileOutputStream(new File(dir, targetName))) {
                out.write(data);
            }
            return true;
        } catch (Throwable t) {
            // Every failure lands here, including an error status, a body over the limit and a
            // file error, and each gives false.
            Logger.w(TAG, "download failed: " + t);
            // The code is written only when the caller passed an array with room for it.
            if (networkExceptionResult != null && networkExceptionResult.length > 0) {
                networkExceptionResult[0] = HttpUtils.getErrorCode(BaseApplication.getInst(), t);
            }
            return false;
        }
    }

    public static String executeGet(int maxLength, String url) {
        // Common parameters are added by default.
        return executeGet(maxLength, url, true);
    }

    public static String executeGet(int maxLength, String url, boolean needCommonParams) {
        return executeGet(maxLength, url, needCommonParams, null);
    }

    public static String executeGet(int maxLength, String url, boolean needCommonParams, Map<String, String> headerMap) {
        SsResponse<String> response = executeGet2(maxLength, url, needCommonParams, headerMap);
        // Only a 2xx response gives its body; any other status, or a failed request, gives null.
        return response != null && response.isSuccessful() ? response.body() : null;
    }

    /**
     * The whole response, whatever its status; null when the request failed.
     */
    public static SsResponse<String> executeGet2(int maxLength, String url, boolean needCommonParams, Map<String, String> headerMap) {
        try {
            if (needCommonParams) {
                // LinkedHashMap keeps the order in which NetUtil.putCommonParams adds the
                // parameters, and the URL keeps that order.
                Map<String, String> params = new java.util.LinkedHashMap<>();
                NetUtil.putCommonParams(params, true);
                Uri.Builder builder = Uri.parse(url).buildUpon();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // appendQueryParameter encodes each pair and appends it after any query the
                    // URL already has.
                    builder.appendQueryParameter(e.getKey(), e.getValue());
                }
                url = builder.build().toString();
            }
            SsResponse<byte[]> r = request("GET", url, headers(headerMap), null, maxLength);
            // A null body stays null; it does not become an empty string.
            return new SsResponse<>(r.code(), r.headers(), r.body() == null ? null : new String(r.body(), StandardCharsets.UTF_8));
        } catch (Throwable t) {
            // The logged URL includes the common parameters, because url was reassigned above.
            Logger.w(TAG, "GET " + url + " failed: " + t);
            return null;
        }
    }

    public static String executePost(int maxLength, String url, List<NameValuePair> params) {
        try {
            // A non-2xx status throws in text and ends up as null, like any other failure.
            return text(request("POST", url, null, form(params), maxLength));
        } catch (Throwable t) {
            Logger.w(TAG, "POST " + url + " failed: " + t);
            return null;
        }
    }

    public static String executePost(int maxLength, String url, Map<String, String> params) {
        // The pairs follow the map's iteration order.
        return executePost(maxLength, url, pairs(params));
    }

    public static String executePost(int maxLength, String url, Map<String, String> params, IRequestHolder[] holder, RequestContext context) {
        return executePost(maxLength, url, pairs(params));
    }

    public static SsResponse<String> executePost2(int maxLength, String url, Map<String, TypedOutput> multiPart, IRequestHolder[] holder, Header... headers) {
        try {
            // Only the extra headers are sent, and the multipart body holds the given parts with
            // no text fields.
            SsResponse<byte[]> r = request("POST", url, headers(null, headers), multipart(multiPart, null), maxLength);
            return new SsResponse<>(r.code(), r.headers(), r.body() == null ? null : new String(r.body(), StandardCharsets.UTF_8));
        } catch (Throwable t) {
            Logger.w(TAG, "POST " + url + " failed: " + t);
            return null;
        }
    }

    public static String executePost(int maxLength, String url, Map<String, TypedOutput> multiPart, IRequestHolder[] holder, Header... headers) {
        SsResponse<String> r = executePost2(maxLength, url, multiPart, holder, headers);
        return r != null && r.isSuccessful() ? r.body() : null;
    }

    /**
     * Sends data compressed as asked (with the matching Content-Encoding).
     */
    public static String executePost(int maxLength, String url, byte[] data, NetworkUtils.CompressType compressType, String contentType) {
        try {
            return text(postBytes(maxLength, url, data, compressType, contentType));
        } catch (Throwable t) {
            Logger.w(TAG, "POST " + url + " failed: " + t);
            return null;
        }
    }

    static SsResponse<byte[]> postBytes(int maxLength, String url, byte[] data, NetworkUtils.CompressType compressType, String contentType) throws Exception {
        // Compression runs before any header is chosen, so Content-Encoding matches the bytes
        // actually sent.
        Pair<byte[], String> compressed = tryCompressData(data, compressType);
        List<com.bytedance.retrofit2.client.Header> list = new ArrayList<>();
        // Example: GZIP adds the header "gzip"; NONE, or a failed compression, sends the original
        // bytes with no Content-Encoding.
        if (compressed.second != null) {
            list.add(new com.bytedance.retrofit2.client.Header("Content-Encoding", compressed.second));
        }
        return request("POST", url, list, new TypedByteArray(contentType, compressed.first, null), maxLength);
    }

    public static String postFile(int maxLength, String url, String fileKey, String filePath, Map<String, String> params, IRequestHolder[] holder) {
        try {
            File file = new File(filePath);
            Map<String, TypedOutput> parts = new java.util.LinkedHashMap<>();
            // The file is read whole into memory; its own name becomes the part's filename, and
            // fileKey becomes the form field name.
            parts.put(fileKey, new TypedByteArray("application/octet-stream", Files.readAllBytes(file.toPath()), file.getName()));
            return text(request("POST", url, null, multipart(parts, params), maxLength));
        } catch (Throwable t) {
            Logger.w(TAG, "postFile " + url + " failed: " + t);
            return null;
        }
    }

    public static String postFile(int maxLength, String url, String filePath, String fileName) {
        // This overload passes fileName as the form field name; the part's filename still comes
        // from the file at filePath.
        return postFile(maxLength, url, fileName, filePath, null, null);
    }

    public static String postData(int maxLength, String url, String fileKey, byte[] data, String fileName,
                                  Map<String, String> params, IRequestHolder[] holder, Header... headers) {
        try {
            Map<String, TypedOutput> parts = new java.util.LinkedHashMap<>();
            // Here fileName is the part's filename and fileKey is the field name.
            parts.put(fileKey, new TypedByteArray("application/octet-stream", data, fileName));
            return text(request("POST", url, headers(null, headers), multipart(parts, params), maxLength));
        } catch (Throwable t) {
            Logger.w(TAG, "postData " + url + " failed: " + t);
            return null;
        }
    }

    /**
     * The data compressed and its Content-Encoding name; the data unchanged and null when no
     * compression is asked for or it fails.
     */
    public static Pair<byte[], String> tryCompressData(byte[] data, NetworkUtils.CompressType compressType) {
        // Example: null data, a null type or NONE returns the input with a null name, which
        // postBytes reads as no Content-Encoding.
        if (data == null || compressType == null || compressType == NetworkUtils.CompressType.NONE) {
            return new Pair<>(data, null);
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (compressType == NetworkUtils.CompressType.GZIP) {
                // The stream is closed before toByteArray so that the gzip trailer is written;
                // reading bos inside the try would miss it.
                try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                    gz.write(data);
                }
                return new Pair<>(bos.toByteArray(), "gzip");
            }
            // Every type but GZIP takes this branch and is sent as deflate, in the zlib format
            // that DeflaterOutputStream writes.
            try (DeflaterOutputStream df = new DeflaterOutputStream(bos, new Deflater())) {
                df.write(data);
            }
            return new Pair<>(bos.toByteArray(), "deflate");
        } catch (IOException e) {
            return new Pair<>(data, null);
        }
    }

    public static byte[] executeRequestLoadByteArray(String requestUrl, List<NameValuePair> requestHeader, Map<String, String> header,
                                                     Map<String, String> finalParams, IRequestHolder[] holder, boolean isPost) throws IOException {
        // Headers from the map go first, then requestHeader in list order.
        List<com.bytedance.retrofit2.client.Header> list = headers(header);
        if (requestHeader != null) {
            for (NameValuePair p : requestHeader) {
                list.add(new com.bytedance.retrofit2.client.Header(p.getName(), p.getValue()));
            }
        }
        try {
            if (isPost) {
                // Both branches pass 0 as the limit, so these bodies are never capped.
                return successBody(request("POST", requestUrl, list, form(pairs(finalParams)), 0));
            }
            StringBuilder url = new StringBuilder(requestUrl);
            for (NameValuePair p : pairs(finalParams)) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(p.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
            return successBody(request("GET", url.toString(), list, null, 0));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Adds If-None-Match for an etag and If-Modified-Since for a last-modified date.
     */
    public static void addCacheValidationHeaders(List<com.bytedance.retrofit2.client.Header> headers, String etag, String lastModified) {
        if (headers == null) {
            return;
        }
        // Null or empty values add no header.
        if (etag != null && etag.length() > 0) {
            headers.add(new com.bytedance.retrofit2.client.Header("If-None-Match", etag));
        }
        if (lastModified != null && lastModified.length() > 0) {
            headers.add(new com.bytedance.retrofit2.client.Header("If-Modified-Since", lastModified));
        }
    }

    public static void extraHeadersFromResponse(SsResponse<String> response, HttpResponseInfo info) {
        if (response == null || info == null) {
            return;
        }
        // Names match in any case; if a name repeats, the last value wins, and other headers are
        // ignored.
        for (com.bytedance.retrofit2.client.Header h : response.headers()) {
            String name = h.getName();
            if ("ETag".equalsIgnoreCase(name)) {
                info.etag = h.getValue();
            } else if ("Last-Modified".equalsIgnoreCase(name)) {
                info.lastModified = h.getValue();
            } else if ("Cache-Control".equalsIgnoreCase(name)) {
                info.cacheControl = h.getValue();
            } else if ("Content-Type".equalsIgnoreCase(name)) {
                info.contentType = h.getValue();
            }
        }
    }

    /**
     * "text/html; charset=gbk" gives (text/html, gbk); no charset gives a null second.
     */
    public static Pair<String, String> parseContentType(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(";");
        // parts[0] is the MIME type even when it is empty; parameters other than charset are
        // dropped.
        String mime = parts[0].trim();
        String charset = null;
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            // The parameter name matches in any case, but the value keeps its own case; if charset
            // appears twice, the last one wins.
            if (p.toLowerCase().startsWith("charset=")) {
                charset = p.substring("charset=".length()).trim();
            }
        }
        return new Pair<>(mime, charset);
    }

    /**
     * The max-age of Cache-Control in seconds; -1 when there is none.
     */
    public static long extractMaxAge(HttpResponseInfo info) {
        if (info == null || info.cacheControl == null) {
            return -1;
        }
        // Only the first max-age is read. Example: "public, max-age=600" gives 600; "no-cache"
        // gives -1.
        Matcher m = Pattern.compile("max-age=(\\d+)").matcher(info.cacheControl);
        return m.find() ? Long.parseLong(m.group(1)) : -1;
    }

    public static void setTimeout(URLConnection con) {
        if (con != null) {
            // The limit is 15000 ms for each, so the connect and then the read may each take up to
            // 15 seconds.
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
        }
    }
}
