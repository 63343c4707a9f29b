// Stand-in for the MetaSec security SDK's entry (com.bytedance.mobsec.metasec.ml.MSManagerUtils). Plain:
// init keeps one manager per app id for get(); it verifies no licence and sends nothing.
package com.bytedance.mobsec.metasec.ml;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MSManagerUtils {
    private static final Map<String, MSManager> sManagers = new ConcurrentHashMap<>();

    public static void init(Context context, MSConfig config) {
        sManagers.put(config.appId, new MSManager(config));
    }

    public static MSManager get(String appId) {
        return appId == null ? null : sManagers.get(appId);
    }
}
