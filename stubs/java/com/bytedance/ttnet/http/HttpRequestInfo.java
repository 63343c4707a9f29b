// Stand-in for ttnet's HttpRequestInfo (com.bytedance.ttnet.http): timings and facts of one request.
package com.bytedance.ttnet.http;

public class HttpRequestInfo {
    public String remoteIp;
    public String requestLog;
    public long requestStart;
    public long responseBack;
    public long completeReadResponse;
    public long requestEnd;
    public int recycleCount;
    public long dnsTime;
    public long connectTime;
    public long sslTime;
    public long sendTime;
    public long ttfbMs;
    public long receiveTime;
    public long totalTime;
    public boolean isSocketReused;
    public long sentByteCount;
    public long receivedByteCount;
    public Object extraInfo;
    public boolean downloadFile;
}
