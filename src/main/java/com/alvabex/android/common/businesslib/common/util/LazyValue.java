/*
 * Creates its value on the first get, using double-checked locking on the volatile field. Later
 * arguments are ignored, and a null result is recreated on the next call.
 */
package com.alvabex.android.common.businesslib.common.util;

public abstract class LazyValue<T> {
    private volatile T value;

    protected abstract T create(Object... args);

    public final T get(Object... args) {
        if (this.value == null) {
            synchronized (this) {
                if (this.value == null) {
                    this.value = create(args);
                }
            }
        }
        return this.value;
    }
}
