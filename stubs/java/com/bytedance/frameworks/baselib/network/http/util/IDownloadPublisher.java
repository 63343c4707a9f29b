// Stand-in for the network base library's IDownloadPublisher (com.bytedance.frameworks.baselib.network.http.util): download progress sink (type only here).
package com.bytedance.frameworks.baselib.network.http.util;

public interface IDownloadPublisher<T> {
}
