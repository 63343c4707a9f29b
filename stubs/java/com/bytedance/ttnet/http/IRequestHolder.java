// Stand-in for ttnet's IRequestHolder (com.bytedance.ttnet.http): a handle on a request (type only here).
package com.bytedance.ttnet.http;

public interface IRequestHolder {
}
