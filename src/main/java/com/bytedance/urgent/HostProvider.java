/*
 * A one-line indirection over HostResolver.getApiHost.
 */
package com.bytedance.urgent;

/**
 * Host of the urgent screen's monitor endpoint: the API host.
 */
class HostProvider {

    static String getHost() {
        return HostResolver.getApiHost();
    }
}
