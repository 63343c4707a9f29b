/*
 * Log sink taking a tag and message, with an optional Throwable.
 */
package com.bytedance.vision;

/**
 * Log sink for VisionManager.
 */
public interface VisionLogger {
    void log(String tag, String message);

    void log(String tag, String message, Throwable throwable);
}
