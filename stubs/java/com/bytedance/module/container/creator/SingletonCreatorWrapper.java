// Stand-in for the module container's singleton factory
// (com.bytedance.module.container.creator.SingletonCreatorWrapper): keeps the first instance made.
package com.bytedance.module.container.creator;

public class SingletonCreatorWrapper<T> implements Creator<T> {
    private final Creator<T> mCreator;
    private volatile T mInstance;

    public SingletonCreatorWrapper(Creator<T> creator) {
        this.mCreator = creator;
    }

    @Override
    public Class<T> getKey() {
        return mCreator.getKey();
    }

    @Override
    public T get(Object... params) {
        if (mInstance == null) {
            synchronized (this) {
                if (mInstance == null) {
                    mInstance = mCreator.get(params);
                }
            }
        }
        return mInstance;
    }
}
