/*
 * Splits application startup by process type. initApplication stores the context and launch tag
 * for subclasses and runs the shared step first. It then runs exactly one of the main or non-main
 * branches, and adds the push-process step on top of the non-main one.
 */
package com.alvabex.android.common.businesslib.common.app;

import android.app.Application;

import com.alvabex.android.tv.hostbase.service.IAppLaunchService;
import com.ss.android.common.AppContext;
import com.ss.android.common.util.ToolUtils;

/**
 * 按进程类型拆分启动初始化逻辑
 */
public abstract class AbstractAppLaunchService implements IAppLaunchService {

    /**
     * Both fields are set at the start of initApplication, so every init hook can already read
     * them.
     */
    protected AppContext appContext;
    protected String launchTag;

    @Override
    public void initApplication(Application application, AppContext appContext, String launchTag) {
        this.appContext = appContext;
        this.launchTag = launchTag;

        //多进程需要初始化的公共逻辑
        initCommon(application);
        if (ToolUtils.isMainProcess(application)) {
            //主进程需要初始化的逻辑
            initMainProcess(application);
        } else {
            //非主进程需要初始化的逻辑
            initOtherProcess(application);
            // A push process therefore runs initOtherProcess first and then initMessageProcess.
            if (ToolUtils.isMessageProcess(application)) {
                //push进程需要初始化的逻辑
                initMessageProcess(application);
            }
        }
    }

    //多进程需要初始化的公共逻辑
    protected abstract void initCommon(Application application);

    //主进程需要初始化的逻辑
    protected abstract void initMainProcess(Application application);

    //非主进程需要初始化的逻辑
    protected abstract void initOtherProcess(Application application);

    //push进程需要初始化的逻辑
    protected abstract void initMessageProcess(Application application);

}
