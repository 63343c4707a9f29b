/*
 * Lets callers add and remove LifeCycleMonitor instances on a lifecycle source.
 */
package com.alvabex.android.tv.hostbase;

public interface ILifeCycleProvider {
    void registerLifeCycleMonitor(LifeCycleMonitor monitor);

    void unregisterLifeCycleMonitor(LifeCycleMonitor monitor);
}
