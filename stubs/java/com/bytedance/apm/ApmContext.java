// Stand-in for the APM SDK's context (com.bytedance.apm.ApmContext): the common query params it was
// given, read back as a map.
package com.bytedance.apm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ApmContext {
    private static final Map<String, String> sQueryParams = new ConcurrentHashMap<>();

    public static Map<String, String> getQueryParamsMap() {
        return sQueryParams;
    }
}
