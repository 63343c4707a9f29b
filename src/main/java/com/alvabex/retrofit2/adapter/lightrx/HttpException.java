package com.alvabex.retrofit2.adapter.lightrx;

import com.bytedance.retrofit2.SsResponse;

/** Exception for an unsuccessful Ss response. */
public class HttpException extends RuntimeException {
  /**
   * Static so the null check runs before super(); a null response then fails with this message
   * instead of an NPE inside super().
   */
  private static String getMessage(SsResponse<?> response) {
    checkNotNull(response, "response == null");
    // A 404 response gives the message "HTTP 404".
    return "HTTP " + response.code();
  }

  private final int code;
  /**
   * Transient, so it is not serialized and reads back as null.
   */
  private final transient SsResponse<?> response;

  public HttpException(SsResponse<?> response) {
    super(getMessage(response));
    this.code = response.code();
    this.response = response;
  }

  /** HTTP status code. */
  public int code() {
    return code;
  }

  /** The full HTTP response. This may be null if the exception was serialized. */
  public SsResponse<?> response() {
    return response;
  }

  private static <T> T checkNotNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }
}
