// Stand-in for the module container's module base (com.bytedance.module.container.ModuleContext, also
// written as its short name f; joined here as one class).
package com.bytedance.module.container;

import com.bytedance.module.container.creator.Creator;

import java.util.ArrayList;
import java.util.List;

public abstract class ModuleContext implements c {
    @Override
    public List<Creator<?>> getModuleProviders() {
        return new ArrayList<Creator<?>>();
    }

    @Override
    public abstract List<Creator<?>> getModuleServices();

    /** The application context the container was started with. */
    public android.content.Context getApplicationContext() {
        return AppServiceManager.getApplicationContext();
    }
}
