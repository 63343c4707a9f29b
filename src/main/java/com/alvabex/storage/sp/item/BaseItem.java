/*
 * Base for a single setting that keeps its current value in a volatile field and converts it
 * through the subclass hooks onLoad, onSave and onUpdate. load replaces the in-memory value from
 * preferences. set changes the value locally, notifies observers, then asks the owner's callback
 * to persist it. update parses server JSON, skips unchanged values and writes the new value into
 * the caller's editor, changing memory and notifying observers only in immediate sync mode.
 */
package com.alvabex.storage.sp.item;

import android.content.SharedPreferences;

import com.bytedance.common.utility.Logger;
import com.alvabex.storage.sp.BaseSettings;
import com.alvabex.storage.sp.observe.ObservableItem;

import org.json.JSONObject;

/**
 * 只有{@link #mValue}与当前的设置值不相等时，才会调用  {@link SharedPreferences.Editor#apply()}
 */
public abstract class BaseItem<T> extends ObservableItem<T> {

    /**
     * When false, update always returns false, so server JSON never touches this item.
     */
    private final boolean mIsServer;
    /**
     * 服务端key
     */
    protected final String mServerKey;

    /**
     * 当前保存的值
     */
    protected volatile T mValue;

    /**
     * 本地的key
     */
    protected final String mKey;

    // 保存Value的回调，该回调会保存该值
    private BaseSettings.SettingCallback mCallback;

    /**
     * Immediate mode is the default, so server values take effect in memory as soon as they
     * arrive.
     */
    private int mValueSyncMode = VALUE_SYNC_MODE_IMMEDIATELY;

    /**
     * Constructor using the same key locally and on the server side
     */
    BaseItem(final String key, final T defaultValue, boolean isServer, int valueSyncMode) {
        // The same key serves as both the local preferences key and the server JSON key.
        mKey = key;
        mServerKey = key;
        mValue = defaultValue;
        mIsServer = isServer;

    }

    /**
     * Constructor used for server side configuration item
     * Base on mServerKey, mValue is contained in server data.
     */
    BaseItem(String localKey, String serverKey, T value, int valueSyncMode) {
        mKey = localKey;
        mServerKey = serverKey;
        mValue = value;
        // Items built with separate local and server keys always accept server updates.
        mIsServer = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T get() {
        return mValue;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getServerKey() {
        return mServerKey;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void load(SharedPreferences sp) {
        if (sp == null) {
            return;
        }
        try {
            // The loaded value replaces the current one unconditionally; in release builds a
            // ClassCastException keeps the previous value.
            mValue = onLoad(sp);
        } catch (ClassCastException e) {
            if (Logger.debug()) {
                throw e;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean set(T value) {
        // Null is never stored through set, and an equal value is a no-op returning false.
        // Observers are notified before the callback persists the value.
        if (value != null && !value.equals(mValue)) {
            T oldValue = mValue;
            mValue = value;
            if (mObservable !=null) {
                mObservable.notifyChanged(oldValue, value);
            }
            if (mCallback != null) {
                mCallback.onValueSet(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        if (editor == null) {
            return;
        }
        onSave(editor, mValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean update(JSONObject json, SharedPreferences.Editor editor) {
        if (!mIsServer || json == null || editor == null) {
            return false;
        }
        try {
            T value = onUpdate(json);
            // Reference equality first covers the case where both values are null.
            if (mValue == value) {
                return false;
            }
            /**
             * 若服务端返回的值与之前缓存的值相同，则直接不刷新缓存，减少IO
             */
            if (mValue != null && mValue.equals(value)) {
                return false;
            }
            // In other sync modes only the stored value changes; memory keeps the old value until
            // load runs again, for example from syncValue or when the settings are next
            // constructed.
            if (mValueSyncMode == VALUE_SYNC_MODE_IMMEDIATELY) {
                if (mObservable != null) {
                    mObservable.notifyChanged(mValue, value);
                }
                mValue = value;
            }
            // Written to the editor in every sync mode; the caller decides when to apply.
            onSave(editor, value);

            return true;
        } catch (ClassCastException e) {
            if (Logger.debug()) {
                throw e;
            }
            return false;
        }
    }

    @Override
    public boolean containsKey(String key) {
        // Matching uses only the local key, so stored-key pruning keeps entries by their local
        // name.
        return mKey.equals(key);
    }

    @Override
    public <ITEM extends IItem> ITEM setValueSyncMode(int valueSyncMode) {
        mValueSyncMode = valueSyncMode;
        return (ITEM) this;
    }

    @Override
    public int hashCode() {
        // Hash is taken from the local key alone.
        return mKey.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public void setCallback(BaseSettings.SettingCallback callback) {
        mCallback = callback;
    }

    @Override
    public int getValueSyncMode() {
        return mValueSyncMode;
    }

    /**
     * 重载该方法，实现{@link android.content.SharedPreferences#getString(String, String)}等方法,
     * 将SP中的数据转成对应的Java类型
     */
    protected abstract T onLoad(SharedPreferences sp);

    /**
     * 重载该方法，实现 {@link SharedPreferences.Editor#putString(String, String)}方法,
     * 将Java中的类型保存进行保存
     *
     * @param editor 被保存的editor
     * @param value  保存的实际值
     */
    protected abstract void onSave(SharedPreferences.Editor editor, T value);

    /**
     * 从json中进行解析
     *
     * @param json 服务端返回的JsonObject
     */
    protected abstract T onUpdate(JSONObject json);
}
