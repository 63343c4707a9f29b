// Stand-in for the utility library's CommonHttpException (com.bytedance.common.utility): a failed
// HTTP request with its status. Unchecked, as its callers catch it without a throws clause.
package com.bytedance.common.utility;

public class CommonHttpException extends RuntimeException {
    private final int responseCode;

    public CommonHttpException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    public CommonHttpException(String message, Throwable cause) {
        super(message, cause);
        this.responseCode = -1;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
