/*
 * Logging sink with info, debug, warning, verbose and error levels, each taking a tag and message
 * with or without a Throwable, plus logK, which takes a marker and content.
 */
package com.alvabex.android.tv.log;

public interface ILoggerWriterWrapper {

    void logI(String tag, String msg);

    void logI(String tag, String msg, Throwable e);

    void logD(String tag, String msg);

    void logD(String tag, String msg, Throwable e);

    void logW(String tag, String msg);

    void logW(String tag, String msg, Throwable e);

    void logV(String tag, String msg);

    void logV(String tag, String msg, Throwable e);

    void logE(String tag, String msg);

    void logE(String tag, String msg, Throwable e);

    void logK(String marker, String logContent);
}
