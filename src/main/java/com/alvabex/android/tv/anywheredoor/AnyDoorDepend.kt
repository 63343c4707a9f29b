/*
 * Supplies host values to the interface a that this class implements: the host context, an
 * app-info object, and a fixed CN app type. getRouter and cleanExtraMockCacheIfNeed only log a
 * note and do nothing else. The version name in the app info is read through getPackageInfoSafely,
 * which checks PrivacyApiHookHelper before it asks PackageManager.
 */
package com.alvabex.android.tv.anywheredoor

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.alvabex.android.common.businesslib.common.app.BaseApplication
import com.alvabex.android.common.businesslib.common.network.BoeHelper
import com.alvabex.android.common.businesslib.plugin.multidex.MultidexUtils
import com.alvabex.android.tv.hook.PrivacyApiHookHelper
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.ss.android.anywheredoor_api.b.a
import com.ss.android.anywheredoor_api.b.b
import com.ss.android.anywheredoor_api.constant.AppType
import com.ss.android.common.applog.TeaAgent
import java.net.URLEncoder

class AnyDoorDepend : a {
    override fun getContext(): Context {
        return HostApplicationUtils.getContext()
    }

    override fun getAppInfo(): com.ss.android.anywheredoor_api.c.a {
        // The arguments are, in order: the app id as a string, null, the server device id, the
        // installed version name, the URL-encoded device model, the OS release, null, and whether
        // BOE is open. URLEncoder turns spaces into '+', so the model "Box S 2" is sent as
        // "Box+S+2".
        return com.ss.android.anywheredoor_api.c.a(BaseApplication.getInst().aid.toString(),
                null,
                TeaAgent.getServerDeviceId(),
                getPackageInfoSafely(getContext().packageManager, getContext().packageName, 0)!!.versionName,
                URLEncoder.encode(Build.MODEL, "UTF-8"),
                Build.VERSION.RELEASE,
                null,
                BoeHelper.isBoeOpen())
    }

    override fun getRouter(): b? {
        MultidexUtils.log("AnyDoorDepend", "可选功能:getRouter 暂不处理")
        return null
    }

    override fun cleanExtraMockCacheIfNeed() {
        MultidexUtils.log("AnyDoorDepend", "可选功能:cleanExtraMockCacheIfNeed 暂不处理")
    }

    override fun getAppType(): AppType {
        return AppType.CN;
    }

    /**
     * Until isPrivacyOk is true, a package on blackPackage is reported through uploadException and
     * null is returned. Once consent is given, the blacklist is no longer consulted and the flags
     * are passed straight to getPackageInfo.
     */
    private fun getPackageInfoSafely(pm: PackageManager, packageName: String, flags: Int): PackageInfo? {
        //隐私未同意前不获取黑名单内应用的包信息
        if (!PrivacyApiHookHelper.isPrivacyOk() && PrivacyApiHookHelper.blackPackage.contains(packageName)) {
            PrivacyApiHookHelper.uploadException()
            return null
        }
        return pm.getPackageInfo(packageName, flags)
    }
}
