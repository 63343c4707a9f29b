// Stand-in for the sync SDK's settings (com.bytedance.sync.e, written e_2 by the code): app id, the
// long-connection channel the SDK rides on, the sync service id its frames carry, hosts, the common-parameter
// provider and the channel adapter.
package com.bytedance.sync;

import com.bytedance.sync.interfaze.k;

public class e_2 {
    public final int aid;
    public final int wsChannelId;
    public final int syncService;
    public final String monitorHost;
    public final String apiBaseUrl;
    public final h commonParams;
    public final k channel;

    private e_2(Builder b) {
        aid = b.aid;
        wsChannelId = b.wsChannelId;
        syncService = b.syncService;
        monitorHost = b.monitorHost;
        apiBaseUrl = b.apiBaseUrl;
        commonParams = b.commonParams;
        channel = b.channel;
    }

    public static Builder a(int aid, int wsChannelId, int syncService) {
        return new Builder(aid, wsChannelId, syncService);
    }

    public static class Builder {
        private final int aid;
        private final int wsChannelId;
        private final int syncService;
        private String monitorHost;
        private String apiBaseUrl;
        private h commonParams;
        private k channel;

        Builder(int aid, int wsChannelId, int syncService) {
            this.aid = aid;
            this.wsChannelId = wsChannelId;
            this.syncService = syncService;
        }

        public Builder b(String monitorHost) {
            this.monitorHost = monitorHost;
            return this;
        }

        public Builder a(String apiBaseUrl) {
            this.apiBaseUrl = apiBaseUrl;
            return this;
        }

        public Builder a(h commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public Builder a(k channel) {
            this.channel = channel;
            return this;
        }

        public e_2 a() {
            return new e_2(this);
        }
    }
}
