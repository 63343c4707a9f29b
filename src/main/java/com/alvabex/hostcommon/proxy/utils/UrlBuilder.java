/*
 * Collects query parameters in order and appends their encoded form to a base URL. The addParam
 * overloads turn numbers into strings and queue name/value pairs. build encodes the whole list as
 * UTF-8 through ParamEncoder each time it runs, and toString returns the same result. Neither call
 * clears the list, so a builder can be built again after more params are added.
 */
package com.alvabex.hostcommon.proxy.utils;

import com.alvabex.android.foundation.network.client.util.ParamEncoder;
import com.alvabex.android.foundation.network.message.QueryParam;

import java.util.ArrayList;
import java.util.List;

public class UrlBuilder {
    /**
     * Parameters in insertion order; adding the same name twice keeps both entries.
     */
    private final List<QueryParam> mList = new ArrayList();
    /**
     * Base URL. It may stay null, and build then returns only the encoded query.
     */
    private String mUrl = null;

    public UrlBuilder() {
    }

    public UrlBuilder(String url) {
        this.mUrl = url;
    }

    @NewProxy(version = 313)
    public UrlBuilder setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    @NewProxy(version = 313)
    public String getUrl() {
        return this.mUrl;
    }

    @NewProxy(version = 313)
    public UrlBuilder addParam(String name, int value) {
        StringBuilder stringBuilder = new StringBuilder();
        // Appending the int and then an empty string yields its decimal text, e.g. 42 becomes
        // "42".
        stringBuilder.append(value);
        stringBuilder.append("");
        this.mList.add(new QueryParam(name, stringBuilder.toString()));
        return this;
    }

    @NewProxy(version = 313)
    public UrlBuilder addParam(String name, long value) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(value);
        stringBuilder.append("");
        this.mList.add(new QueryParam(name, stringBuilder.toString()));
        return this;
    }

    @NewProxy(version = 313)
    public UrlBuilder addParam(String name, double value) {
        StringBuilder stringBuilder = new StringBuilder();
        // The text follows Java's double formatting, e.g. 1.0 becomes "1.0" and 1e10 becomes
        // "1.0E10".
        stringBuilder.append(value);
        stringBuilder.append("");
        this.mList.add(new QueryParam(name, stringBuilder.toString()));
        return this;
    }

    @NewProxy(version = 313)
    public UrlBuilder addParam(String name, String value) {
        this.mList.add(new QueryParam(name, value));
        return this;
    }

    @NewProxy(version = 313)
    public String build() {
        // With no parameters the base URL is returned unchanged, even when it is null.
        if (this.mList.isEmpty()) {
            return this.mUrl;
        }
        String query = ParamEncoder.encode(this.mList, "UTF-8");
        if (this.mUrl != null) {
            // An empty base yields the bare query with no leading '?'.
            if (this.mUrl.length() == 0) {
                return query;
            }
            // Base "a" with query "y=2" gives "a?y=2"; base "a?x=1" gives "a?x=1&y=2".
            if (this.mUrl.indexOf('?') < 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(this.mUrl);
                stringBuilder.append("?");
                stringBuilder.append(query);
                return stringBuilder.toString();
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(this.mUrl);
            stringBuilder.append("&");
            stringBuilder.append(query);
            return stringBuilder.toString();
        }
        // A null base with parameters yields only the encoded query.
        return query;
    }

    @Override
    @NewProxy(version = 313)
    public String toString() {
        return build();
    }
}
