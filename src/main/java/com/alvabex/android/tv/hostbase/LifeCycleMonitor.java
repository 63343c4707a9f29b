package com.alvabex.android.tv.hostbase;

/**
 * A lifecycle observer that an ILifeCycleProvider attaches and detaches.
 */
public interface LifeCycleMonitor {
}
