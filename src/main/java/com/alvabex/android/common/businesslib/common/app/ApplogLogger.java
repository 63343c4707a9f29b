/*
 * Routes the app log library's ILogger calls to ALog under one fixed tag, and calls
 * ConfigGate.checkLogEnabled before every message.
 */
package com.alvabex.android.common.businesslib.common.app;

import com.alvabex.android.common.businesslib.common.util.ConfigGate;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.util.ILogger;

public class ApplogLogger implements ILogger {

    private final String tag;

    public ApplogLogger() {
        tag = "ApplogLoggerImpl";
    }

    /**
     * v, d and i forward only the message; w and e also pass the throwable to ALog.
     */
    @Override
    public void v(String msg, Throwable tr) {
        ConfigGate.checkLogEnabled();
        ALog.v(tag, msg);
    }

    @Override
    public void d(String msg, Throwable tr) {
        ConfigGate.checkLogEnabled();
        ALog.d(tag, msg);
    }

    @Override
    public void i(String msg, Throwable tr) {
        ConfigGate.checkLogEnabled();
        ALog.i(tag, msg);
    }

    @Override
    public void w(String msg, Throwable tr) {
        ConfigGate.checkLogEnabled();
        ALog.w(tag, msg, tr);
    }

    @Override
    public void e(String msg, Throwable tr) {
        ConfigGate.checkLogEnabled();
        ALog.e(tag, msg, tr);
    }
}
