/*
 * Adapts the ILoggerWriterWrapper given to the constructor to Logger.ILogWriter. Each level goes
 * to the method of the same name, with tag, message and throwable unchanged and no filtering or
 * formatting added.
 */
package com.alvabex.android.tv.log;

import com.bytedance.common.utility.Logger;

/**
 * Sends Logger's lines to the plug-in's log writer.
 */
public class XlogLoggerWriter implements Logger.ILogWriter {
    /**
     * Every log call uses this writer, so it must not be null.
     */
    private final ILoggerWriterWrapper mWriter;

    public XlogLoggerWriter(ILoggerWriterWrapper writer) {
        mWriter = writer;
    }

    @Override
    public void logV(String tag, String msg, Throwable tr) {
        mWriter.logV(tag, msg, tr);
    }

    @Override
    public void logD(String tag, String msg, Throwable tr) {
        mWriter.logD(tag, msg, tr);
    }

    @Override
    public void logI(String tag, String msg, Throwable tr) {
        mWriter.logI(tag, msg, tr);
    }

    @Override
    public void logW(String tag, String msg, Throwable tr) {
        mWriter.logW(tag, msg, tr);
    }

    @Override
    public void logE(String tag, String msg, Throwable tr) {
        mWriter.logE(tag, msg, tr);
    }
}
