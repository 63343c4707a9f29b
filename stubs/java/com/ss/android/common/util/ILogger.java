// Stand-in for AppLog's logger interface (com.ss.android.common.util.ILogger).
package com.ss.android.common.util;

public interface ILogger {
    void v(String msg, Throwable tr);

    void d(String msg, Throwable tr);

    void i(String msg, Throwable tr);

    void w(String msg, Throwable tr);

    void e(String msg, Throwable tr);
}
