/*
 * Static getters describing the build and channel: partner tag, package type, login and search
 * switches, and git info. Most read ChannelConfig or GitInfo at call time, while getGitCommitId
 * returns a fixed string.
 */
package com.alvabex.hostcommon.proxy.utils;

import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.common.uilibrary.build.GitInfo;

public class HostBuildUtils {
    @NewProxy(version = 313)
    @Deprecated
    public static boolean isWasu() {
        return ChannelConfig.packageType.equals("wasu");
    }

    @NewProxy(version = 313)
    public static String getCooperationPartner() {
        // Only the tags "bestv" and "wasu" pass through; any other tag, for example "abc", gives
        // the empty string.
        if (ChannelConfig.tvChannelTag.equals("bestv") || ChannelConfig.tvChannelTag.equals("wasu")) {
            return ChannelConfig.tvChannelTag;
        }
        return "";
    }

    @NewProxy(version = 313)
    @Deprecated
    public static String getPackageType() {
        return ChannelConfig.packageType;
    }


    @NewProxy(version = 313)
    public static String getGitBranchName() {
        return GitInfo.getBranchName();
    }

    @NewProxy(version = 313)
    public static boolean isEnableLogin() {
        // isEnableLogin, isEnableQrLogin and isEnableSearch negate ChannelConfig hide flags, while
        // isEnableSmsLogin reads its flag as is.
        return !ChannelConfig.hideLogin;
    }

    @NewProxy(version = 313)
    public static boolean isEnableQrLogin() {
        return !ChannelConfig.hideQrCode;
    }

    @NewProxy(version = 313)
    public static boolean isEnableSmsLogin() {
        return ChannelConfig.enableSmsLogin;
    }

    @NewProxy(version = 313)
    public static boolean isEnableSearch() {
        return !ChannelConfig.hideSearch;
    }

    @NewProxy(version = 410)
    public static String getGitName() {
        return GitInfo.getName();
    }

    @NewProxy(version = 313)
    public static String getGitCommitId() {
        // A fixed literal, unlike getGitBranchName and getGitName, which ask GitInfo on each call.
        return "3c22be6f7a0de045b0be06262e79b58606bb40d4";
    }
}
