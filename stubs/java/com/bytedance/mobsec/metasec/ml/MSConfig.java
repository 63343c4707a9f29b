// Stand-in for the MetaSec security SDK's config (com.bytedance.mobsec.metasec.ml.MSConfig): holds
// what the app gives it.
package com.bytedance.mobsec.metasec.ml;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MSConfig {
    public final String appId;
    public final String license;
    public final String deviceId;
    public final String installId;
    public final String sessionId;
    public final int clientType;
    public final Map<String, String> advanceInfo;

    private MSConfig(Builder b) {
        appId = b.appId;
        license = b.license;
        deviceId = b.deviceId;
        installId = b.installId;
        sessionId = b.sessionId;
        clientType = b.clientType;
        advanceInfo = b.advanceInfo;
    }

    public static final class Builder {
        private final String appId;
        private final String license;
        private String deviceId;
        private String installId;
        private String sessionId;
        private int clientType;
        private final Map<String, String> advanceInfo = new LinkedHashMap<>();

        public Builder(String appId, String license) {
            this.appId = appId;
            this.license = license;
        }

        public Builder setDeviceID(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setInstallID(String installId) {
            this.installId = installId;
            return this;
        }

        public Builder setSecssionID(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setClientType(int clientType) {
            this.clientType = clientType;
            return this;
        }

        public Builder addAdvanceInfo(String key, String value) {
            advanceInfo.put(key, value);
            return this;
        }

        public MSConfig build() {
            return new MSConfig(this);
        }
    }
}
