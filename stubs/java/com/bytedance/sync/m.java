// Stand-in for the sync SDK's subscription config (com.bytedance.sync.m): a command id with its interceptor
// and receiver.
package com.bytedance.sync;

import com.bytedance.sync.interfaze.h;

public class m {
    public final int cmdId;
    public final h interceptor;
    public final com.bytedance.sync.interfaze.m receiver;

    private m(Builder b) {
        cmdId = b.cmdId;
        interceptor = b.interceptor;
        receiver = b.receiver;
    }

    public static Builder a(int cmdId) {
        return new Builder(cmdId);
    }

    public static class Builder {
        private final int cmdId;
        private h interceptor;
        private com.bytedance.sync.interfaze.m receiver;

        Builder(int cmdId) {
            this.cmdId = cmdId;
        }

        public Builder a(h interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder a(com.bytedance.sync.interfaze.m receiver) {
            this.receiver = receiver;
            return this;
        }

        public m a() {
            return new m(this);
        }
    }
}
