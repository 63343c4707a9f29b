// Stand-in for the A/B SDK's integer experiment base (com.bytedance.dataplatform.IntegerExperiment).
// The app's experiments extend it and answer whether they are on, their default value and whether an
// assigned value sticks; the SDK that reads them is not here.
package com.bytedance.dataplatform;

public abstract class IntegerExperiment {
    public abstract boolean isEnable();

    public abstract Integer getDefault();

    public abstract boolean isSticky();
}
