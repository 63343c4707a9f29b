/*
 * Builds a query string from QueryParam objects by URL-encoding each name and each value, using
 * UTF-8 when the charset is null.
 */
package com.alvabex.android.foundation.network.client.util;

import com.alvabex.android.foundation.network.message.QueryParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Joins query parameters as name=value pairs with '&', each part URL-encoded.
 */
public class ParamEncoder {
    public static String encode(List<QueryParam> params, String charset) {
        StringBuilder sb = new StringBuilder();
        for (QueryParam p : params) {
            // The separator goes only between pairs, so an empty list gives an empty string and a
            // single param gives no '&'.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encodePart(p.name, charset));
            sb.append('=');
            // A null value still writes "name="; for example [a=1, b=null] gives "a=1&b=".
            if (p.value != null) {
                sb.append(encodePart(p.value, charset));
            }
        }
        return sb.toString();
    }

    private static String encodePart(String s, String charset) {
        try {
            return URLEncoder.encode(s, charset != null ? charset : "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name comes out as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
