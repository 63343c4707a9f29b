// Stand-in for the sync SDK's client handle (com.bytedance.sync.interfaze.ISyncClient) and its data holder a.
package com.bytedance.sync.interfaze;

public interface ISyncClient {
    /** One received payload. */
    class a {
        public final byte[] a;

        public a(byte[] payload) {
            a = payload;
        }
    }
}
