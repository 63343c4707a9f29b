// Stand-in for the crash SDK's stack frame formatter (com.bytedance.crash.util.ac).
package com.bytedance.crash.util;

public final class ac {
    public static void a(StackTraceElement element, StringBuilder out) {
        out.append("\tat ").append(element).append('\n');
    }
}
