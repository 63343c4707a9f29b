// Stand-in for the sync SDK's interceptor (com.bytedance.sync.interfaze.h): true keeps the payload from the receiver.
package com.bytedance.sync.interfaze;

public interface h {
    boolean a(byte[] data);
}
