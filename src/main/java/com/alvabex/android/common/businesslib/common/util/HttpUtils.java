package com.alvabex.android.common.businesslib.common.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.alvabex.android.common.businesslib.common.network.NetworkStatus;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpUtils {
    public static boolean isHttpUrl(String str) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        if (str.startsWith("http://")) {
            return true;
        }
        return str.startsWith("https://");
    }

    /**
     * The order matters: SocketException and SSLPeerUnverifiedException are IOExceptions, so they
     * must be tested before the generic IOException branch.
     */
    public static int getErrorCode(Context context, Throwable th) {
        int i;
        if (th instanceof ConnectTimeoutException) {
            i = 13;
        } else if (th instanceof SocketTimeoutException) {
            i = 14;
        } else if (th instanceof SocketException) {
            Logger.v("HttpUtils", "api socket exception: " + th);
            i = 15;
        } else if (th instanceof SSLPeerUnverifiedException) {
            i = 21;
            Logger.v("HttpUtils", "api ssl exception: " + th);
        } else if (th instanceof HttpResponseException) {
            // 503 maps to 19. Every other HTTP status error maps to 16.
            i = ((HttpResponseException) th).getStatusCode() == 503 ? 19 : 16;
            Logger.w("HttpUtils", "server error: " + th);
        } else if (th instanceof IOException) {
            Logger.v("HttpUtils", "api io exception: " + th);
            i = 15;
        } else {
            Logger.w("HttpUtils", "api exception: " + th);
            i = 18;
        }
        // Socket and timeout failures (15, 14) become 12 when a context is given and no network is
        // available. All other codes pass through.
        return (context == null || !(i == 15 || i == 14)) ? i : !NetworkStatus.isNetworkOn() ? 12 : i;
    }

    /**
     * Needs API 21 or above and a context. Any failure while reading the colors gives false.
     */
    public static boolean isSimilarToTheme(Context context) {
        TypedArray typedArray;
        if (Build.VERSION.SDK_INT > 20 && context != null) {
            try {
                int color = context.getResources().getColor(2131624043);
                typedArray = context.obtainStyledAttributes(2131558577, new int[]{16842904, 16842901});
                try {
                    int color2 = typedArray.getColor(0, 0);
                    // The styled array is recycled on every path, including when getColor throws.
                    if (isSimilarColor(color, color2)) {
                        Logger.d("HttpUtils", "similar color:" + color + " " + color2);
                        if (typedArray != null) {
                            try {
                                typedArray.recycle();
                            } catch (Throwable th2) {
                            }
                        }
                        return true;
                    } else if (typedArray != null) {
                        try {
                            typedArray.recycle();
                        } catch (Throwable th3) {
                        }
                    }
                } catch (Throwable th4) {
                    if (typedArray != null) {
                        try {
                            typedArray.recycle();
                        } catch (Throwable th6) {
                        }
                    }
                }
            } catch (Throwable th5) {
            }
            return false;
        }
        return false;
    }

    /**
     * Compares by Euclidean RGB distance with alpha ignored. Black against (60,60,60) gives about
     * 103.9, which counts as similar. Black against (100,50,50) gives about 122.5, which does not.
     */
    public static boolean isSimilarColor(int i, int i2) {
        if (i == i2) {
            return true;
        }
        int red = Color.red(i | -16777216) - Color.red(i2 | -16777216);
        int green = Color.green(i | -16777216) - Color.green(-16777216 | i2);
        int blue = Color.blue(i | -16777216) - Color.blue(i2 | -16777216);
        double sqrt = Math.sqrt((double) ((red * red) + (green * green) + (blue * blue)));
        Logger.d("HttpUtils", "value:" + sqrt);
        return sqrt < 120.0d;
    }
}
