// Stand-in for the network base library's ConnectionClassManager (com.bytedance.frameworks.baselib.network.connectionclass).
// Nothing samples bandwidth here, so the quality stays UNKNOWN.
package com.bytedance.frameworks.baselib.network.connectionclass;

public class ConnectionClassManager {
    private static final ConnectionClassManager sInstance = new ConnectionClassManager();

    public static ConnectionClassManager getInstance() {
        return sInstance;
    }

    public ConnectionQuality getCurrentBandwidthQuality() {
        return ConnectionQuality.UNKNOWN;
    }
}
