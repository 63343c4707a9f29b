// Stand-in for the sync SDK's common-parameter provider (com.bytedance.sync.h).
package com.bytedance.sync;

import java.util.Map;

public interface h {
    Map<String, String> a();
}
