// Stand-in for the plug-in download SDK's download state (com.bytedance.morpheus.a.a, obfuscated):
// a() the package, b() the state (see the constants), c() 0, or -1 once the download failed.
package com.bytedance.morpheus.a;

public class a {
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DOWNLOADED = 3;
    public static final int STATE_INSTALLED = 5;
    public static final int STATE_FAILED = 6;

    private final String mPackageName;
    private final int mState;
    private final int mError;

    public a(String packageName, int state, int error) {
        mPackageName = packageName;
        mState = state;
        mError = error;
    }

    public String a() {
        return mPackageName;
    }

    public int b() {
        return mState;
    }

    public int c() {
        return mError;
    }

    @Override
    public String toString() {
        return "State{" + mPackageName + ", state=" + mState + ", error=" + mError + "}";
    }
}
