package com.alvabex.android.common.businesslib.common.util;

import com.bytedance.common.utility.Logger;

public class LogUtils {
    /**
     * The last argument is the message and every earlier one is a tag. ("A", "B", "msg") logs
     * "msg" under A and B, and fewer than two arguments log nothing.
     */
    public static void logToTags(String... strArr) {
        if (strArr != null && strArr.length > 1) {
            String str = strArr[strArr.length - 1];
            if (str != null) {
                for (int i = 0; i < strArr.length - 1; i++) {
                    Logger.d(strArr[i], str);
                }
            }
        }
    }
}
