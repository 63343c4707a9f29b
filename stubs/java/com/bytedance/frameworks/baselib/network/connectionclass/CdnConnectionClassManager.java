// Stand-in for the network base library's CdnConnectionClassManager (com.bytedance.frameworks.baselib.network.connectionclass).
// Nothing samples CDN bandwidth here, so the quality stays UNKNOWN.
package com.bytedance.frameworks.baselib.network.connectionclass;

public class CdnConnectionClassManager {
    private static final CdnConnectionClassManager sInstance = new CdnConnectionClassManager();

    public static CdnConnectionClassManager getInstance() {
        return sInstance;
    }

    public ConnectionQuality getCurrentBandwidthQuality() {
        return ConnectionQuality.UNKNOWN;
    }
}
