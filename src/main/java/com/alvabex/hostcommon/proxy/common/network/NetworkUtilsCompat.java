/*
 * Exposes network state, HTTP helpers and a change-listener hub, mostly by forwarding to
 * NetworkHelper with unchanged arguments. Callers' NetworkChangeListeners are kept in one static
 * container. A single shared NetChangeObserver is created lazily on the first add or remove,
 * registered with NetworkHelper, and fans each network-type change out to them. Request and
 * download methods return whatever NetworkHelper returns, with maxLength passed through as given.
 * extractLogId is computed here: it scans response headers for the log id.
 */
package com.alvabex.hostcommon.proxy.common.network;

import android.util.Pair;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ttnet.http.IRequestHolder;
import com.bytedance.ttnet.http.RequestContext;
import com.alvabex.android.common.businesslib.common.network.NetChangeObserver;
import com.alvabex.android.common.businesslib.common.network.NetworkHelper;
import com.alvabex.android.foundation.network.Header;
import com.alvabex.android.foundation.network.message.HttpResponseInfo;
import com.alvabex.android.foundation.network.message.NameValuePair;
import com.alvabex.hostcommon.proxy.utils.NewProxy;

import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class NetworkUtilsCompat {

    /**
     * Shared by all callers. add and remove check contains first, so a listener is stored at most
     * once.
     */
    static final WeakContainer<NetworkChangeListener> sNetworkChangeListeners = new WeakContainer<>();

    /**
     * Callback that receives the new network type each time the shared observer is notified.
     */
    public static interface NetworkChangeListener {
        void onReceive(NetworkUtils.NetworkType networkType);
    }


    /**
     * Created once by ensureRegisterCallBack and then reused for every later registration.
     */
    private static NetChangeObserver sProxyNetChangeListener = null;

    /**
     * Registers the shared observer before storing the listener. Adding a listener that is already
     * present does nothing.
     */
    @NewProxy(version = 313)
    public static void addNetChangeListener(NetworkChangeListener listener) {
        ensureRegisterCallBack();
        if (!sNetworkChangeListeners.contains(listener)) {
            sNetworkChangeListeners.add(listener);
        }
    }

    /**
     * Also ensures the shared observer exists, so even a first call that only removes sets up the
     * bridge. Removing an absent listener does nothing.
     */
    @NewProxy(version = 313)
    public static void removeNetChangeListener(NetworkChangeListener listener) {
        ensureRegisterCallBack();
        if (sNetworkChangeListeners.contains(listener)) {
            sNetworkChangeListeners.remove(listener);
        }
    }

    /**
     * Synchronized, so concurrent first calls create only one observer.
     * NetworkHelper.registerNetChangeObserver is called on every add and remove, not only the
     * first time.
     */
    private synchronized static void ensureRegisterCallBack() {
        if (sProxyNetChangeListener == null) {
            sProxyNetChangeListener = new NetChangeObserver() {
                @Override
                public void onReceive(NetworkUtils.NetworkType networkType) {
                    // Each change is delivered to every non-null listener currently in the
                    // container, in its iteration order.
                    if (!sNetworkChangeListeners.isEmpty()) {
                        for (NetworkChangeListener listener : sNetworkChangeListeners) {
                            if (listener != null) {
                                listener.onReceive(networkType);
                            }
                        }
                    }
                }
            };
        }
        NetworkHelper.registerNetChangeObserver(sProxyNetChangeListener);
    }

    @NewProxy(version = 313)
    public static boolean isWifiOn() {
        return NetworkHelper.isWifiOn();
    }

    @NewProxy(version = 313)
    public static boolean isNetworkOn() {
        return NetworkHelper.isNetworkOn();
    }

    /**
     * Returns the downloaded bytes from NetworkHelper. An IOException from the helper propagates
     * to the caller.
     */
    @NewProxy(version = 313)
    public static byte[] downloadFile(int maxLength, String url) throws IOException {
        return NetworkHelper.downloadFile(maxLength, url);
    }

    /**
     * Boolean result and the networkExceptionResult array are filled and returned by
     * NetworkHelper, not by this class.
     */
    @Deprecated
    @NewProxy(version = 313)
    public static boolean downloadFile(int maxLength, String url, String targetDir, String targetName, String contentHashCode, IDownloadPublisher<String> publisher, String protocol, TaskInfo model, List<NameValuePair> header, String[] netWorkType, int[] networkExceptionResult) {
        return NetworkHelper.downloadFile(maxLength, url, targetDir, targetName, contentHashCode, publisher, protocol, model, header, netWorkType, networkExceptionResult);
    }

    /**
     * The overloads add, in order, a common-parameters switch and a header map, each forwarded
     * unchanged.
     */
    @NewProxy(version = 313)
    public static String executeGet(int maxLength, String url) {
        return NetworkHelper.executeGet(maxLength, url);
    }

    @NewProxy(version = 313)
    public static String executeGet(int maxLength, String url, boolean needCommonParams) {
        return NetworkHelper.executeGet(maxLength, url, needCommonParams);
    }

    @NewProxy(version = 313)
    public static String executeGet(int maxLength, String url, boolean needCommonParams, Map<String, String> headerMap) {
        return NetworkHelper.executeGet(maxLength, url, needCommonParams, headerMap);
    }

    /**
     * Same inputs as the four-argument executeGet, but it returns the whole SsResponse rather than
     * only the body string.
     */
    @NewProxy(version = 313)
    public static SsResponse<String> executeGet2(int maxLength, String url, boolean needCommonParams, Map<String, String> headerMap) {
        return NetworkHelper.executeGet2(maxLength, url, needCommonParams, headerMap);
    }

    @Deprecated
    @NewProxy(version = 313)
    public static String executePost(int maxLength, String url, List<NameValuePair> params) {
        return NetworkHelper.executePost(maxLength, url, params);
    }

    @Deprecated
    @NewProxy(version = 313)
    public static String executePost(int maxLength, String url, Map<String, String> params) {
        return NetworkHelper.executePost(maxLength, url, params);
    }

    @Deprecated
    @NewProxy(version = 313)
    public static String executePost(int maxLength, String url, Map<String, String> params, IRequestHolder[] responseHolder, RequestContext requestContext) {
        return NetworkHelper.executePost(maxLength, url, params, responseHolder, requestContext);
    }

    @Deprecated
    @NewProxy(version = 313)
    public static SsResponse<String> executePost2(int maxLength, String url, Map<String, TypedOutput> multiPart, IRequestHolder[] requestHolder, Header... headers) {
        return NetworkHelper.executePost2(maxLength, url, multiPart, requestHolder, headers);
    }

    @Deprecated
    @NewProxy(version = 313)
    public static String postFile(int maxLength, String url, String fileKey, String filePath, Map<String, String> params, IRequestHolder[] requestHolder) {
        return NetworkHelper.postFile(maxLength, url, fileKey, filePath, params, requestHolder);
    }

    @Deprecated
    @NewProxy(version = 313)
    public static String postData(int maxLength, String url, String fileKey, byte[] data, String fileName, Map<String, String> params, IRequestHolder[] requestHolder, Header... headers) {
        return NetworkHelper.postData(maxLength, url, fileKey, data, fileName, params, requestHolder, headers);
    }

    @Deprecated
    @NewProxy(version = 313)
    public static String postFile(int maxLength, String url, String filePath, String fileName) {
        return NetworkHelper.postFile(maxLength, url, filePath, fileName);
    }

    @Deprecated
    @NewProxy(version = 313)
    public static String executePost(int maxLength, String url, Map<String, TypedOutput> map, IRequestHolder[] requestHolder, Header... headers) {
        return NetworkHelper.executePost(maxLength, url, map, requestHolder, headers);
    }

    @Deprecated
    @NewProxy(version = 313)
    public static String executePost(int maxLength, String url, byte[] data, NetworkUtils.CompressType compressType, String contentType) {
        return NetworkHelper.executePost(maxLength, url, data, compressType, contentType);
    }

    /**
     * Returns NetworkHelper's pair for the given data and compression type without changing either
     * input.
     */
    @NewProxy(version = 313)
    public static Pair<byte[], String> tryCompressData(byte[] data, NetworkUtils.CompressType compressType) {
        return NetworkHelper.tryCompressData(data, compressType);
    }



    /**
     * Returns the raw response bytes. isPost chooses the request method inside NetworkHelper, and
     * IOException propagates.
     */
    @NewProxy(version = 313)
    public static byte[] executeRequestLoadByteArray(String requestUrl, List<NameValuePair> requestHeader, Map<String, String> header, Map<String, String> finalParams, IRequestHolder[] requestHolder, boolean isPost) throws IOException {
        return NetworkHelper.executeRequestLoadByteArray(requestUrl, requestHeader, header, finalParams, requestHolder, isPost);
    }

    /**
     * Adds cache validation entries to the caller's header list from the etag and lastModified
     * values.
     */
    @NewProxy(version = 313)
    public static void addCacheValidationHeaders(List<com.bytedance.retrofit2.client.Header> headers, String etag, String lastModified) {
        NetworkHelper.addCacheValidationHeaders(headers, etag, lastModified);
    }

    @NewProxy(version = 313)
    public static void extraHeadersFromResponse(SsResponse<String> response, HttpResponseInfo info) {
        NetworkHelper.extraHeadersFromResponse(response, info);
    }

    @NewProxy(version = 313)
    public static Pair<String, String> parseContentType(String text) {
        return NetworkHelper.parseContentType(text);
    }

    @NewProxy(version = 313)
    public static long extractMaxAge(HttpResponseInfo info) {
        return NetworkHelper.extractMaxAge(info);
    }

    @NewProxy(version = 313)
    public static void setTimeout(URLConnection con) {
        NetworkHelper.setTimeout(con);
    }

    /**
     * Scans headers in order and returns the value of the first one named x-tt-logid, ignoring
     * case. For example, a header X-TT-LogId: abc yields abc, and a later duplicate is never read.
     */
    @NewProxy(version = 313)
    public static String extractLogId(SsResponse<String> response) {
        List<com.bytedance.retrofit2.client.Header> headers = response.headers();
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i).getName().equalsIgnoreCase("x-tt-logid")) {
                return headers.get(i).getValue();
            }
        }
        // An empty string, not null, means no log id header was present.
        return "";
    }
}
