// Stand-in for the network base library's ClientProtocolException (com.bytedance.frameworks.baselib.network.http.exception).
package com.bytedance.frameworks.baselib.network.http.exception;

import java.io.IOException;

public class ClientProtocolException extends IOException {
    public ClientProtocolException(String message) {
        super(message);
    }
}
