// Stand-in for the plug-in framework's state holder (com.bytedance.mira.MiraManager): holds the
// MiraParam given to Mira.init.
package com.bytedance.mira;

public class MiraManager {
    private static final MiraManager sInstance = new MiraManager();
    private volatile MiraParam mParam = new MiraParam();

    public static MiraManager getInstance() {
        return sInstance;
    }

    public MiraParam getParam() {
        return mParam;
    }

    void setParam(MiraParam param) {
        mParam = param;
    }
}
