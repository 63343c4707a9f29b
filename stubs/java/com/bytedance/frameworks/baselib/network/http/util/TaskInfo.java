// Stand-in for the network base library's TaskInfo (com.bytedance.frameworks.baselib.network.http.util): a download task (type only here).
package com.bytedance.frameworks.baselib.network.http.util;

public class TaskInfo {
}
