// Stand-in for the network base library's URIUtils (com.bytedance.frameworks.baselib.network.http.util).
package com.bytedance.frameworks.baselib.network.http.util;

import java.net.URI;
import java.net.URL;

public class URIUtils {
    /** Parses a URL; characters URI rejects are quoted through the multi-part constructor. Null on failure. */
    public static URI safeCreateUri(String url) {
        if (url == null) {
            return null;
        }
        try {
            return new URI(url);
        } catch (Exception e) {
            try {
                URL u = new URL(url);
                return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
            } catch (Exception e2) {
                return null;
            }
        }
    }
}
