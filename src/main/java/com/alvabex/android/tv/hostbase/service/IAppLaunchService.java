/*
 * Service registered with AppServiceManager under the name "launch". It covers application
 * initialization with a process name, synchronous and tried asynchronous init, and app quit.
 */
package com.alvabex.android.tv.hostbase.service;

import android.app.Application;

import com.bytedance.module.container.AppServiceManager;
import com.ss.android.common.AppContext;

@AppServiceManager.ServiceName(name = "launch")
public interface IAppLaunchService {
    void initApplication(Application application, AppContext appContext, String processName);

    void tryAsyncInit();

    void asyncInit();

    void onAppQuit();
}
