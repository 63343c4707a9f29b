/*
 * Base item type that only adds a protected listener field, null until set, for subclasses to
 * call.
 */
package com.alvabex.storage.sp.observe;

import com.alvabex.storage.sp.item.IItem;

/**
 * An item whose value changes are passed to {@link #mObservable}, when one is set.
 */
public abstract class ObservableItem<T> implements IItem<T> {

    protected ItemObservable<T> mObservable;
}
