// Stand-in for the sync SDK's data receiver (com.bytedance.sync.interfaze.m).
package com.bytedance.sync.interfaze;

public interface m {
    void a(ISyncClient.a data);
}
