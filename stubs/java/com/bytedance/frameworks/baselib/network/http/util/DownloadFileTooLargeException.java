// Stand-in for the network base library's DownloadFileTooLargeException (com.bytedance.frameworks.baselib.network.http.util).
package com.bytedance.frameworks.baselib.network.http.util;

import java.io.IOException;

public class DownloadFileTooLargeException extends IOException {
    public DownloadFileTooLargeException(String message) {
        super(message);
    }
}
