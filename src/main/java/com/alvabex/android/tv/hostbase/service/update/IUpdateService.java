/*
 * Container service contract annotated with the service name "update"; it hands out the update
 * helper, new update checkers and the intent that opens the update activity.
 */
package com.alvabex.android.tv.hostbase.service.update;

import android.content.Context;
import android.content.Intent;

import com.bytedance.module.container.AppServiceManager;

@AppServiceManager.ServiceName(name = "update")
public interface IUpdateService {

    IUpdateHelper getUpdateHelper();

    UpdateChecker newUpdateChecker();

    Intent getUpdateActivityIntent(Context context);
}
