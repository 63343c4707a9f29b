// Stand-in for the maker's file logger configuration (com.ss.android.agilelogger.ALogConfig).
package com.ss.android.agilelogger;

public class ALogConfig {
    private final String mLogDirPath;

    public ALogConfig(String logDirPath) {
        this.mLogDirPath = logDirPath;
    }

    public String getLogDirPath() {
        return mLogDirPath;
    }
}
