/*
 * Wraps the outcome of a call so a stream can carry a failure as a value instead of terminating.
 * Exactly one of response and error is non-null, which the two factories enforce by rejecting
 * null.
 */
package com.alvabex.retrofit2.adapter.lightrx;

import com.bytedance.retrofit2.SsResponse;

/** The result of a call: either its response or the error that ended it. */
public final class Result<T> {
    public static <T> Result<T> of(Throwable error) {
        if (error == null) {
            throw new NullPointerException("error == null");
        }
        return new Result<>(null, error);
    }

    public static <T> Result<T> of(SsResponse<T> response) {
        if (response == null) {
            throw new NullPointerException("response == null");
        }
        return new Result<>(response, null);
    }

    private final SsResponse<T> response;
    private final Throwable error;

    private Result(SsResponse<T> response, Throwable error) {
        this.response = response;
        this.error = error;
    }

    /** The response; null when the call failed. */
    public SsResponse<T> response() {
        return response;
    }

    /** The error that ended the call; null when there was a response. */
    public Throwable error() {
        return error;
    }

    public boolean isError() {
        // Relies on that invariant: a non-null error means there is no response.
        return error != null;
    }
}
