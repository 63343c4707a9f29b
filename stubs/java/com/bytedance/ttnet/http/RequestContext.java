// Stand-in for ttnet's RequestContext (com.bytedance.ttnet.http): per-request options (type only here).
package com.bytedance.ttnet.http;

public class RequestContext {
}
