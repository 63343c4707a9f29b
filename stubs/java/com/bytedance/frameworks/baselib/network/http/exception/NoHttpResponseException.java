// Stand-in for the network base library's NoHttpResponseException (com.bytedance.frameworks.baselib.network.http.exception).
package com.bytedance.frameworks.baselib.network.http.exception;

import java.io.IOException;

public class NoHttpResponseException extends IOException {
    public NoHttpResponseException(String message) {
        super(message);
    }
}
