/*
 * Logs the last argument as a debug message under each earlier argument used as a tag. Fewer than
 * two arguments, or a null message, logs nothing.
 */
package com.alvabex.android.common.businesslib.common.util;

import com.bytedance.common.utility.Logger;

public class LogUtils {
    public static void logToTags(String... tagsAndMessage) {
        if (tagsAndMessage != null && tagsAndMessage.length > 1) {
            String message = tagsAndMessage[tagsAndMessage.length - 1];
            if (message != null) {
                for (int i = 0; i < tagsAndMessage.length - 1; i++) {
                    Logger.d(tagsAndMessage[i], message);
                }
            }
        }
    }
}
