// Stand-in for the anywhere-door SDK's app info (com.ss.android.anywheredoor_api.c.a): keeps what the host gives.
package com.ss.android.anywheredoor_api.c;

public class a {
    public final String aid;
    public final String userId;
    public final String deviceId;
    public final String versionName;
    public final String deviceModel;
    public final String osVersion;
    public final String channel;
    public final boolean boe;

    public a(String aid, String userId, String deviceId, String versionName, String deviceModel,
             String osVersion, String channel, boolean boe) {
        this.aid = aid;
        this.userId = userId;
        this.deviceId = deviceId;
        this.versionName = versionName;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.channel = channel;
        this.boe = boe;
    }
}
