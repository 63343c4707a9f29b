/*
 * Service registered as "common" with one method that tries density compatibility for an Activity
 * and returns a boolean.
 */
package com.alvabex.android.tv.hostbase.service;

import android.app.Activity;

import com.bytedance.module.container.AppServiceManager;

@AppServiceManager.ServiceName(name = "common")
public interface ICommonService {
    boolean tryCompatDensity(Activity activity);
}
