// Stand-in for the utility library's NetworkUtils (com.bytedance.common.utility): its network-type
// and body-compression enums.
package com.bytedance.common.utility;

public class NetworkUtils {
    public enum NetworkType {
        NONE, MOBILE, MOBILE_2G, MOBILE_3G, WIFI, MOBILE_4G, MOBILE_5G
    }

    public enum CompressType {
        NONE, GZIP, DEFLATER
    }
}
