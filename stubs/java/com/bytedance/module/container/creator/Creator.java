// Stand-in for the module container's service factory (com.bytedance.module.container.creator.Creator).
package com.bytedance.module.container.creator;

public interface Creator<T> {
    Class<T> getKey();

    T get(Object... params);
}
