// Stand-in for the module container's host interface (com.bytedance.module.container.c): anything that
// hands service creators to the container (the Application and each ModuleContext).
package com.bytedance.module.container;

import com.bytedance.module.container.creator.Creator;

import java.util.List;

public interface c {
    List<Creator<?>> getModuleProviders();

    List<Creator<?>> getModuleServices();
}
