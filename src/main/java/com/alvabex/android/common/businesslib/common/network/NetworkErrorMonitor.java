/*
 * Installs a callback on ImageNetworkHooks that turns each image request result into a status
 * code, a remote IP and a JSON metric object, and passes them to a.a().a(...). Successes use HTTP
 * 200. Failures go through resolveErrorCode, which maps the exception type and message to a
 * numeric code and can write a parsed remote IP into the caller's one-element array.
 * putRequestTimings first calls putNetworkStats and then copies timings and byte counts from
 * HttpRequestInfo into the metric. Both callbacks catch every Throwable, so nothing raised here
 * propagates back to ImageNetworkHooks.
 */
package com.alvabex.android.common.businesslib.common.network;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.connectionclass.CdnConnectionClassManager;
import com.bytedance.frameworks.baselib.network.connectionclass.ConnectionClassManager;
import com.bytedance.frameworks.baselib.network.http.exception.ClientProtocolException;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.exception.NoHttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.DownloadFileTooLargeException;
import com.bytedance.ttnet.config.AppConfig;
import com.bytedance.ttnet.http.HttpRequestInfo;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.foundation.image.network.ImageNetworkHooks;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkErrorMonitor {

    public static void registerNetworkMonitor() {
        ImageNetworkHooks.setCallback(new ImageNetworkHooks.Callback() {

            @Override
            public void onSuccess(long id, long startTimestamp, String url, HttpRequestInfo info, Throwable extra, JSONObject metric) {
                try {
                    String[] remoteIpInfo = new String[1];
                    if (StringUtils.isEmpty(remoteIpInfo[0]) && info != null) {
                        remoteIpInfo[0] = info.remoteIp;
                    }
                    if (metric == null) {
                        metric = new JSONObject();
                    }
                    NetworkErrorMonitor.putRequestTimings(info, metric);
                    com.bytedance.article.common.monitor.a.a().a(url, HttpStatus.SC_OK, remoteIpInfo[0], id, metric);
                } catch (Throwable throwable) {
                    //ignore
                }
            }

            @Override
            public void onError(long id, long startTimestamp, String url, HttpRequestInfo info, Throwable throwable, JSONObject metric) {
                try {
                    String[] remoteIpInfo = new String[1];
                    // resolveErrorCode may fill remoteIpInfo[0] from the exception message;
                    // info.remoteIp is used only when it did not.
                    int errorCode = resolveErrorCode(throwable, remoteIpInfo);
                    if (StringUtils.isEmpty(remoteIpInfo[0]) && info != null) {
                        remoteIpInfo[0] = info.remoteIp;
                    }
                    if (metric == null) {
                        metric = new JSONObject();
                    }
                    NetworkErrorMonitor.putRequestTimings(info, metric);
                    com.bytedance.article.common.monitor.a.a().a(url, errorCode, remoteIpInfo[0], id, metric);
                } catch (Throwable t) {
                    //ignore
                }
            }
        });
    }

    /**
     * Returns without changes when either argument is null. A JSONException ends the copying at
     * the failing put, and the keys written before it remain.
     */
    public static void putRequestTimings(HttpRequestInfo requestInfo, JSONObject metric) {
        if (requestInfo == null || metric == null) {
            return;
        }

        putNetworkStats(metric);

        try {
            metric.put("requestStart", requestInfo.requestStart);
            metric.put("responseBack", requestInfo.responseBack);
            metric.put("completeReadResponse", requestInfo.completeReadResponse);
            metric.put("requestEnd", requestInfo.requestEnd);
            metric.put("recycleCount", requestInfo.recycleCount);
            metric.put("timing_dns", requestInfo.dnsTime);
            metric.put("timing_connect", requestInfo.connectTime);
            metric.put("timing_ssl", requestInfo.sslTime);
            metric.put("timing_send", requestInfo.sendTime);
            metric.put("timing_waiting", requestInfo.ttfbMs);
            metric.put("timing_receive", requestInfo.receiveTime);
            metric.put("timing_total", requestInfo.totalTime);
            metric.put("timing_isSocketReused", requestInfo.isSocketReused);
            metric.put("timing_totalSendBytes", requestInfo.sentByteCount);
            metric.put("timing_totalReceivedBytes", requestInfo.receivedByteCount);
            metric.put("timing_remoteIP", requestInfo.remoteIp);
            metric.put("request_log", requestInfo.requestLog);
            if (requestInfo.extraInfo != null) {
                metric.put("req_info", requestInfo.extraInfo);
            }
            metric.put("download", requestInfo.downloadFile);

        } catch (JSONException e) {
        }
    }

    /**
     * Any Throwable ends the sequence at the failing put, so the earlier keys stay and the later
     * ones are missing.
     */
    static void putNetworkStats(JSONObject metric) {
        if (metric == null) {
            return;
        }

        try {
            metric.put("nt_band_width", ConnectionClassManager.getInstance().getCurrentBandwidthQuality());
            metric.put("cdn_nt_band_width", CdnConnectionClassManager.getInstance().getCurrentBandwidthQuality());
            metric.put("cronet_open", AppConfig.getInstance(BaseApplication.getInst()).isChromiumOpen());
            metric.put("cronet_plugin_install", CronetPluginManager.getInstance().isCronetPluginInstalled());
            metric.put("cronet_crash", NetworkPrefs.getInstance().getBoolean("has_cronet_crash", false));
        } catch (Throwable t) {
            //ignore
        }
    }

    /**
     * The default 1 is returned for a null throwable and for any throwable that matches none of
     * the types. Subclasses are tested before their superclasses: BindException, ConnectException,
     * NoRouteToHostException and PortUnreachableException come before SocketException, and the
     * specific IO types come before the final IOException branch. Moving a superclass test earlier
     * would take over its subclasses' codes.
     */
    public static int resolveErrorCode(Throwable throwable, String[] remoteIp) {
        int errorCode = 1;
        if (throwable == null) {
            return errorCode;
        }
        // A null array is replaced by a local one, so any IP parsed below does not reach the
        // caller.
        if (remoteIp == null) {
            remoteIp = new String[1];
        }
        if (throwable instanceof HttpResponseException) {
            errorCode = ((HttpResponseException) throwable).getStatusCode();
        } else if (throwable instanceof DownloadFileTooLargeException) {
            errorCode = 20;
        } else if (throwable instanceof ConnectTimeoutException) {
            errorCode = 2;
        } else if (throwable instanceof SocketTimeoutException) {
            // A SocketTimeoutException whose message contains "connect timed out" gets code 2, the
            // same as ConnectTimeoutException, and so goes through the IP parsing below. Other
            // socket timeouts, including those with no message, get 3.
            if (StringUtils.isEmpty(throwable.getMessage()) || !throwable.getMessage().contains("connect timed out")) {
                errorCode = 3;
            } else {
                errorCode = 2;
            }
        } else if (throwable instanceof BindException) {
            errorCode = 7;
        } else if (throwable instanceof ConnectException) {
            errorCode = 8;
        } else if (throwable instanceof NoRouteToHostException) {
            errorCode = 9;
        } else if (throwable instanceof PortUnreachableException) {
            errorCode = 10;
        } else if (throwable instanceof SocketException) {
            errorCode = 5;
            // A SocketException whose message contains "reset by peer" gets 6 instead of 5.
            String SC_CONNECTION_RESET_BY_PEER_EXCEPTION = "reset by peer";
            String exMsg = throwable.getMessage();
            if (exMsg != null && exMsg.indexOf(SC_CONNECTION_RESET_BY_PEER_EXCEPTION) >= 0) {
                errorCode = 6;
            }
        } else if (throwable instanceof UnknownHostException) {
            errorCode = 11;
        } else if (throwable instanceof NoHttpResponseException) {
            errorCode = 18;
        } else if (throwable instanceof ClientProtocolException) {
            errorCode = 19;
        } else if (throwable instanceof IOException) {
            errorCode = 4;
        }

        try {
            if (errorCode == 2) {
                // 解析错误信息，获取IP
                // 目标模式：Connect to <domain>/<ip>:<port> timed out

                String exMsg = throwable.getMessage();
                if (Logger.debug()) {
                    Logger.d("MonitorNetUtils", "SC_CONNECT_TIMEOUT " + exMsg);
                }
                Pattern p = Pattern.compile("Connect to +([\\w\\.\\-]+)?/(\\[([a-zA-Z0-9:]+)\\]" +
                        "|(\\d{1,3}(\\.\\d{1,3}){3,3})):(\\d+) +timed out");
                Matcher m = p.matcher(exMsg);
                if (m.matches()) {
                    if (m.group(3) != null) {
                        remoteIp[0] = m.group(3);
                    } else if (m.group(4) != null) {
                        remoteIp[0] = m.group(4);
                    }
                }

                if (Logger.debug()) {
                    Logger.d("MonitorNetUtils", "SC_CONNECT_TIMEOUT ip " + remoteIp[0]);
                }
            } else if (errorCode == 8) {
                // 解析错误信息，获取IP
                // 目标模式：failed to connect to <domain>/<ip> (port ) after ms: isConnected failed: <errno> (xxx failed)

                Throwable subException = throwable.getCause();
                // Only the cause is parsed, and only when it is itself a ConnectException;
                // otherwise the code stays 8.
                if (subException != null && subException instanceof ConnectException) {
                    String exMsg = subException.getMessage();
                    if (Logger.debug()) {
                        Logger.d("MonitorNetUtils", "SC_CONNECT_EXCEPTION " + exMsg);
                    }

                    Pattern p = Pattern.compile("failed to connect to +([\\w\\.\\-]+)?/(\\[([a-zA-Z0-9:]+)\\]" +
                            "|(\\d{1,3}(\\.\\d{1,3}){3,3}))" +
                            " \\(port \\d+\\)( +after \\d+ms)?: +\\w+ failed: (E[A-Z]+) .*");
                    Matcher m = p.matcher(exMsg);
                    String errnoValue = null;
                    if (m.matches()) {
                        if (m.group(3) != null) {
                            remoteIp[0] = m.group(3);
                        } else if (m.group(4) != null) {
                            remoteIp[0] = m.group(4);
                        }
                        errnoValue = m.group(7);

                        if (errnoValue != null) {
                            if ("ECONNRESET".equals(errnoValue)) {
                                errorCode = 12;
                            } else if ("ECONNREFUSED".equals(errnoValue)) {
                                errorCode = 13;
                            } else if ("EHOSTUNREACH".equals(errnoValue)) {
                                errorCode = 14;
                            } else if ("ENETUNREACH".equals(errnoValue)) {
                                errorCode = 15;
                            } else if ("EADDRNOTAVAIL".equals(errnoValue)) {
                                errorCode = 16;
                            } else if ("EADDRINUSE".equals(errnoValue)) {
                                errorCode = 17;
                            }
                        }
                    }

                    if (Logger.debug()) {
                        Logger.d("MonitorNetUtils", "SC_CONNECT_EXCEPTION ip " + remoteIp[0] + " " + errnoValue);
                    }
                }

            } else if (errorCode == 4) {
                // Only exceptions that reached the final IOException branch (code 4) get here. The
                // message is searched for errno names surrounded by spaces or for their text
                // forms, and EIO is checked first. A FileNotFoundException maps to 33 unless its
                // message has the EIO text. A null message throws at the first indexOf, and the
                // catch keeps 4.
                String exMsg = throwable.getMessage();
                String EIO = " EIO (I/O error)";
                String ENOENT = " ENOENT ";
                String ENOSPC = " ENOSPC ";
                String EDQUOT = " EDQUOT ";
                String EROFS = " EROFS ";
                String EACCES = " EACCES ";
                if (exMsg.indexOf(EIO) > 0) {
                    errorCode = 37;
                } else if (throwable instanceof FileNotFoundException ||
                        exMsg.indexOf(ENOENT) > 0 || exMsg.indexOf("No such file or directory") > 0) {
                    errorCode = 33;
                } else if (exMsg.indexOf(ENOSPC) > 0 || exMsg.indexOf("No space left on device") > 0) {
                    errorCode = 32;
                } else if (exMsg.indexOf(EDQUOT) > 0) {
                    errorCode = 34;
                } else if (exMsg.indexOf(EROFS) > 0) {
                    errorCode = 35;
                } else if (exMsg.indexOf(EACCES) > 0) {
                    errorCode = 36;
                }
            }
        } catch (Exception e) {

        }

        return errorCode;
    }


}
