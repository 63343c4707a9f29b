/*
 * Lists the launch module's services for the container: each call builds a new list holding just
 * the AppLaunchServiceImpl creator.
 */
package com.alvabex.android.tv.service.launch;

import com.bytedance.module.container.creator.Creator;
import com.bytedance.module.container.ModuleContext;

import java.util.ArrayList;
import java.util.List;

public final class LaunchModuleContext extends ModuleContext {

    @Override
    public List<Creator<?>> getModuleServices() {
        ArrayList<Creator<?>> services = new ArrayList<>();
        services.add(AppLaunchServiceImpl.creator());
        return services;
    }
}
