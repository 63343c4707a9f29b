// Stand-in for the plug-in framework's start parameters (com.bytedance.mira.MiraParam): keeps what the
// host gives it, where the framework and the host read it back.
package com.bytedance.mira;

import java.util.List;
import java.util.Set;

public class MiraParam {
    public boolean mClassLoaderHook;
    public Set<String> mWithoutHookHostActivityRes;
    public boolean mEnable;
    public int mInstallThreads = 1;
    public boolean mDebug;
    public String mSupportPluginProcName;
    public boolean mEnableSpecifiedCert;
    public List<String> mPermissionWhiteList;
    public boolean mFastDex2Oat;
    public boolean mEnableDirectDex;
    public boolean mEnableLightMira;

    public void setmEnableLightMira(boolean enable) {
        mEnableLightMira = enable;
    }

    public static class Builder {
        private final MiraParam mParam = new MiraParam();

        public Builder withClassLoaderHook(boolean hook) {
            mParam.mClassLoaderHook = hook;
            return this;
        }

        public Builder withoutHookHostActivityRes(Set<String> activities) {
            mParam.mWithoutHookHostActivityRes = activities;
            return this;
        }

        public Builder withEnable(boolean enable) {
            mParam.mEnable = enable;
            return this;
        }

        public Builder withInstallThreads(int threads) {
            mParam.mInstallThreads = threads;
            return this;
        }

        public Builder withDebug(boolean debug) {
            mParam.mDebug = debug;
            return this;
        }

        public Builder withSupportPluginProcName(String procName) {
            mParam.mSupportPluginProcName = procName;
            return this;
        }

        public Builder withEnableSpecifiedCert(boolean enable) {
            mParam.mEnableSpecifiedCert = enable;
            return this;
        }

        public Builder withPermissionWhiteList(List<String> permissions) {
            mParam.mPermissionWhiteList = permissions;
            return this;
        }

        public Builder withFastDex2Oat(boolean fast) {
            mParam.mFastDex2Oat = fast;
            return this;
        }

        public Builder withEnableDirectDex(boolean direct) {
            mParam.mEnableDirectDex = direct;
            return this;
        }

        public MiraParam build() {
            return mParam;
        }
    }
}
