/*
 * Treats a list of sub-items as one item: load, save, update, containsKey and setCallback all
 * forward to every sub-item. The group key is only used to find the nested JSON object on update;
 * each sub-item keeps its own preference key. The list is copy-on-write, so each loop walks a
 * snapshot even if sub-items are added meanwhile.
 */
package com.alvabex.storage.sp.item;

import android.content.SharedPreferences;

import com.alvabex.storage.sp.BaseSettings;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A group of items stored under their own keys. On the server the group's key holds a JSON object
 * with the sub-items' keys.
 */
public class NestedItem<T extends IItem> implements IItem<List<T>> {

    private final String mKey;
    private final List<T> mSubItems = new CopyOnWriteArrayList<>();
    private BaseSettings.SettingCallback mCallback;
    private int mValueSyncMode = VALUE_SYNC_MODE_IMMEDIATELY;

    public NestedItem(String key) {
        mKey = key;
    }

    /**
     * Adds a sub-item; it saves itself through the group's callback, also when that was set
     * before.
     */
    @SuppressWarnings("unchecked")
    public <I extends T> I addSubItem(I item) {
        if (item != null) {
            // The stored callback is passed on, so an item added after setCallback still gets it;
            // with none set yet, null is passed.
            item.setCallback(mCallback);
            mSubItems.add(item);
        }
        return item;
    }

    /**
     * The sub-items.
     */
    @Override
    public List<T> get() {
        // Returns the live list itself; adding through it skips addSubItem's callback wiring.
        return mSubItems;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getServerKey() {
        return mKey;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <ITEM extends IItem> ITEM setValueSyncMode(int valueSyncMode) {
        mValueSyncMode = valueSyncMode;
        return (ITEM) this;
    }

    @Override
    public int getValueSyncMode() {
        return mValueSyncMode;
    }

    @Override
    public void load(SharedPreferences sp) {
        for (T item : mSubItems) {
            item.load(sp);
        }
    }

    /**
     * A group has no value of its own to set.
     */
    @Override
    public boolean set(List<T> value) {
        return false;
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        for (T item : mSubItems) {
            item.save(editor);
        }
    }

    @Override
    public boolean update(JSONObject json, SharedPreferences.Editor editor) {
        if (json == null || editor == null) {
            return false;
        }
        // With key grp and {"grp": {"a": 1}}, sub-items look up their server keys inside the inner
        // object; a missing or non-object entry changes nothing.
        JSONObject group = json.optJSONObject(mKey);
        if (group == null) {
            return false;
        }
        boolean modified = false;
        // Every sub-item is updated even after one reports a change; the loop never stops early.
        for (T item : mSubItems) {
            if (item.update(group, editor)) {
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public boolean containsKey(String key) {
        for (T item : mSubItems) {
            if (item.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setCallback(BaseSettings.SettingCallback callback) {
        mCallback = callback;
        for (T item : mSubItems) {
            item.setCallback(callback);
        }
    }
}
