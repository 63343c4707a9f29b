/*
 * Exposes ICommonService to the module container. Its density method applies the width-based
 * override to an activity's resources, or to the application's resources when no activity is
 * given, but only when both the monitor switch and DensityCompat allow it.
 */
package com.alvabex.android.common.businesslib.common.app.common;

import android.app.Activity;
import android.content.res.Resources;

import com.bytedance.module.container.creator.Creator;
import com.bytedance.module.container.creator.SingletonCreatorWrapper;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.monitor.MonitorHelper;
import com.alvabex.android.tv.hostbase.service.ICommonService;

public class CommonService implements ICommonService {

    public static Creator<ICommonService> createCreator() {
        // The inner creator ignores its params and builds a new CommonService on every get call;
        // the wrapper around it decides how often get is reached.
        return new SingletonCreatorWrapper<>(new Creator<ICommonService>() {
            @Override
            public Class<ICommonService> getKey() {
                return ICommonService.class;
            }

            @Override
            public ICommonService get(Object... params) {
                return new CommonService();
            }
        });
    }

    @Override
    public boolean tryCompatDensity(Activity activity) {
        if (!MonitorHelper.isDensityCompatEnabled()) {
            return false;
        }
        if (DensityCompat.isEnabled()) {
            Resources resources = activity != null ? activity.getResources()
                    : BaseApplication.getInst().getResources();
            DensityCompat.setCustomDensityCompatWidth(resources, DensityCompat.DEFAULT_WIDTH);
            return true;
        }
        return false;
    }
}
