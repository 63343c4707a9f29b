/*
 * A mutable holder with public fields; any field left unset stays null.
 */
package com.alvabex.android.foundation.network.message;

/**
 * The cache-related headers of a response.
 */
public class HttpResponseInfo {
    public String etag;
    public String lastModified;
    public String cacheControl;
    public String contentType;
}
