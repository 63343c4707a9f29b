/*
 * Module entry that gives the container one service creator, AppSettingService's, building a new
 * list on each call.
 */
package com.alvabex.android.common.businesslib.common.app.settings;

import com.bytedance.module.container.ModuleContext;
import com.bytedance.module.container.creator.Creator;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the global settings service, which the plug-in looks up under "globalsetting".
 */
public class SettingsModuleContext extends ModuleContext {
    @Override
    public List<Creator<?>> getModuleServices() {
        List<Creator<?>> creators = new ArrayList<>();
        creators.add(AppSettingService.createCreator());
        return creators;
    }
}
