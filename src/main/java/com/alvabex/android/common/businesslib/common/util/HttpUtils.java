/*
 * Sorts network failures into numeric error codes, tests URL schemes, and decides whether the
 * theme's text color is too close to its background. getErrorCode picks a code from the exception
 * type, then may replace the timeout or I/O code with a no-network code. isSimilarToTheme compares
 * the two theme colors using isSimilarColor's RGB distance test.
 */
package com.alvabex.android.common.businesslib.common.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.alvabex.android.common.businesslib.common.network.NetworkStatus;
import com.alvabex.android.tv.R;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpUtils {
    public static boolean isHttpUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("http://")) {
            return true;
        }
        return url.startsWith("https://");
    }

    /**
     * The timeout, socket and SSL types are all IOException subclasses, so they must be tested
     * before the general IOException branch, which would otherwise take them. A 503
     * HttpResponseException gives 19, any other status gives 16, and throwables outside these
     * types give 18.
     */
    public static int getErrorCode(Context context, Throwable throwable) {
        int errorCode;
        if (throwable instanceof ConnectTimeoutException) {
            errorCode = 13;
        } else if (throwable instanceof SocketTimeoutException) {
            errorCode = 14;
        } else if (throwable instanceof SocketException) {
            Logger.v("HttpUtils", "api socket exception: " + throwable);
            errorCode = 15;
        } else if (throwable instanceof SSLPeerUnverifiedException) {
            errorCode = 21;
            Logger.v("HttpUtils", "api ssl exception: " + throwable);
        } else if (throwable instanceof HttpResponseException) {
            errorCode = ((HttpResponseException) throwable).getStatusCode() == 503 ? 19 : 16;
            Logger.w("HttpUtils", "server error: " + throwable);
        } else if (throwable instanceof IOException) {
            Logger.v("HttpUtils", "api io exception: " + throwable);
            errorCode = 15;
        } else {
            Logger.w("HttpUtils", "api exception: " + throwable);
            errorCode = 18;
        }
        // With a non-null context, codes 14 and 15 become 12 when NetworkStatus reports no
        // network. For example, a SocketTimeoutException while offline yields 12, but 14 if the
        // context is null.
        return (context == null || !(errorCode == 15 || errorCode == 14)) ? errorCode : !NetworkStatus.isNetworkOn() ? 12 : errorCode;
    }

    /**
     * Only runs on API levels above 20 with a non-null context. It reads the theme_background
     * color and the textColor of ThemeTextAppearance and reports whether they are similar. The
     * typed array is recycled on every path, and any Throwable yields false.
     */
    public static boolean isSimilarToTheme(Context context) {
        TypedArray typedArray;
        if (Build.VERSION.SDK_INT > 20 && context != null) {
            try {
                int color = context.getResources().getColor(R.color.theme_background);
                typedArray = context.obtainStyledAttributes(R.style.ThemeTextAppearance, new int[]{android.R.attr.textColor, android.R.attr.textSize});
                try {
                    int textColor = typedArray.getColor(0, 0);
                    if (isSimilarColor(color, textColor)) {
                        Logger.d("HttpUtils", "similar color:" + color + " " + textColor);
                        if (typedArray != null) {
                            try {
                                typedArray.recycle();
                            } catch (Throwable ignored) {
                            }
                        }
                        return true;
                    } else if (typedArray != null) {
                        try {
                            typedArray.recycle();
                        } catch (Throwable ignored) {
                        }
                    }
                } catch (Throwable e) {
                    if (typedArray != null) {
                        try {
                            typedArray.recycle();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } catch (Throwable e) {
            }
            return false;
        }
        return false;
    }

    /**
     * Identical ints are similar at once. Otherwise alpha is forced opaque by OR-ing with BLACK,
     * and the Euclidean RGB distance must be under 120. For example, white against (200,200,200)
     * differs by 55 per channel, giving sqrt(3 × 55²) ≈ 95.3, so the two count as similar.
     */
    public static boolean isSimilarColor(int color, int otherColor) {
        if (color == otherColor) {
            return true;
        }
        int red = Color.red(color | Color.BLACK) - Color.red(otherColor | Color.BLACK);
        int green = Color.green(color | Color.BLACK) - Color.green(Color.BLACK | otherColor);
        int blue = Color.blue(color | Color.BLACK) - Color.blue(otherColor | Color.BLACK);
        double distance = Math.sqrt((red * red) + (green * green) + (blue * blue));
        Logger.d("HttpUtils", "value:" + distance);
        return distance < 120.0d;
    }
}
