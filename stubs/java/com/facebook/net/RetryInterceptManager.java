// Stand-in for the image library fork's RetryInterceptManager (com.facebook.net): its retry exception.
package com.facebook.net;

public class RetryInterceptManager {
    public static class RetryWrapException extends Exception {
        public RetryWrapException(Throwable cause) {
            super(cause);
        }
    }
}
