// Stand-in for the network base library's bandwidth quality (com.bytedance.frameworks.baselib.network.connectionclass).
package com.bytedance.frameworks.baselib.network.connectionclass;

public enum ConnectionQuality {
    POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN
}
