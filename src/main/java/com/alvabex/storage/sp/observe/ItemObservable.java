/*
 * Listener invoked with the value before and after a change.
 */
package com.alvabex.storage.sp.observe;

/**
 * Told when the value of an item changes.
 */
public interface ItemObservable<T> {
    void notifyChanged(T oldValue, T newValue);
}
