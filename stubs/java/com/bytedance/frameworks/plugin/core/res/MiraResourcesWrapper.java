// Stand-in for the plug-in framework's resources wrapper (com.bytedance.frameworks.plugin.core.res.MiraResourcesWrapper):
// Resources over a base's assets, with the base's own metrics as the "super" metrics.
package com.bytedance.frameworks.plugin.core.res;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class MiraResourcesWrapper extends Resources {
    private final Resources base;

    public MiraResourcesWrapper(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        this.base = base;
    }

    public DisplayMetrics getSuperDisplayMetrics() {
        return base.getDisplayMetrics();
    }
}
