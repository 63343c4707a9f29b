/*
 * Supplies the module container with this module's services: the returned list holds a single
 * creator, the one CommonService builds for ICommonService.
 */
package com.alvabex.android.common.businesslib.common.app.common;

import com.bytedance.module.container.creator.Creator;
import com.bytedance.module.container.ModuleContext;

import java.util.ArrayList;
import java.util.List;

public class CommonModuleContext extends ModuleContext {
    @Override
    public List<Creator<?>> getModuleServices() {
        List<Creator<?>> creators = new ArrayList<>();
        creators.add(CommonService.createCreator());
        return creators;
    }
}
