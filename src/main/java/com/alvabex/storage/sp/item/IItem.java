/*
 * Contract shared by every setting item: read and convert a value from preferences, change it
 * locally with a persist callback, and refresh it from server JSON into a caller-owned editor.
 */
package com.alvabex.storage.sp.item;

import android.content.SharedPreferences;

import com.alvabex.storage.sp.BaseSettings;

import org.json.JSONObject;

/**
 * {@link IItem}接口，所有的用于加载存储settings项的父类。
 */
public interface IItem<T> {

    /**
     * Sync modes decide when a server value replaces the in-memory one: at once, or on a later
     * reload.
     */
    int VALUE_SYNC_MODE_IMMEDIATELY = 0;
    int VALUE_SYNC_MODE_COLD_LAUNCH = 1;
    int VALUE_SYNC_MODE_APP_BACKGROUD = 2;

    T get();

    String getKey();

    String getServerKey();

    <ITEM extends IItem> ITEM setValueSyncMode(int valueSyncMode);

    int getValueSyncMode();

    /**
     * 加载该项。
     *
     * @param sp sharedPreferences
     */
    void load(SharedPreferences sp);

    boolean set(T value);

    void save(SharedPreferences.Editor editor);

    /**
     * 从服务端返回的Json对象中，更新该项，若无变化，则返回false
     *
     * @param json 服务端返回的json对象
     */
    boolean update(JSONObject json, SharedPreferences.Editor editor);

    boolean containsKey(String key);

    void setCallback(BaseSettings.SettingCallback callback);
}
