/*
 * Holds the setting items that share one private SharedPreferences file. The constructor has the
 * subclass register its items and initialise them, then loads each item's stored value, and can
 * prune stored keys that no item claims on a background thread. Server JSON reaches every item
 * through one shared editor, which is applied only if some item reports a change. A local set goes
 * through the shared callback, which saves just that item and applies at once. syncValue reloads
 * items whose sync mode is the background mode, going one level into nested items.
 */
package com.alvabex.storage.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.alvabex.storage.sp.item.BaseItem;
import com.alvabex.storage.sp.item.IItem;
import com.alvabex.storage.sp.item.NestedItem;
import com.alvabex.storage.sp.util.SettingsDesc;
import com.pluto.Pluto;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * @Description: 提供一个添加{@link IItem} settings的容器
 */
public abstract class BaseSettings {

    /**
     * 保存所有的settings项
     */
    protected final List<IItem<?>> mItems = new ArrayList<>();
    protected final SharedPreferences mSp;
    public Context mContext;

    /**
     * Order matters: initItems and loadSpData both work on mItems, so addItems must run first.
     * Because these calls happen inside the superclass constructor, subclass field initialisers
     * have not run yet, so items must be created inside addItems itself.
     */
    public BaseSettings(Context context,String name, boolean removeUnusedKeys) {
        mSp = Pluto.getSharedPreferences(context, name, Context.MODE_PRIVATE);
        mContext = context;
        addItems();
        initItems();
        loadSpData();

        // 异步清理掉SP中多余的Key
        if (removeUnusedKeys) {
            // Pruning starts only after loading and runs on its own thread, so the constructor
            // does not wait for it.
            cleanUnusedKeyAsync();
        }
    }

    /**
     * 子类进行addItem的操作
     */
    protected abstract void addItems();

    protected abstract void initItems();

    /**
     * 添加{@link IItem}，debug模式下重复的key会抛出异常
     */
    protected <T extends IItem> T addItem(T item) {
        if (item != null) {
            // The duplicate check runs only in debug builds; in release a second item with the
            // same key is still added, and both load from that key.
            if (Logger.debug() && containsKey(item.getKey())) {
                throw new IllegalStateException("Duplicate setting key: " + item.getKey());
            }
            // Wiring the shared callback here is what makes a later set on the item persist
            // itself.
            item.setCallback(mCallback);
            mItems.add(item);
        }
        return item;
    }

    // 异步清理掉SP中多余的Key
    private void cleanUnusedKeyAsync() {
        new ThreadPlus("settings-clean-unused-key-thread") {

            @Override
            public void run() {
                try {
                    SharedPreferences.Editor editor = mSp.edit();
                    boolean hasChanged = false;

                    Map<String, ?> all = mSp.getAll();

                    // Iterates a copy of the key set, so removals queued on the editor never touch
                    // the map returned by getAll.
                    Set<String> keys = new HashSet<>(all.keySet());
                    for (String key : keys) {
                        // A key survives only if some item's containsKey accepts it; for example,
                        // with stored keys "a" and "b" and one item keyed "a", only "b" is
                        // removed.
                        if (!containsKey(key)) {
                            editor.remove(key);
                            hasChanged = true;
                        }
                    }
                    if (hasChanged) {
                        // Nothing is written when every stored key is still claimed.
                        editor.apply();
                    }
                } catch (Throwable tr) {
                }
            }
        }.start();
    }

    /**
     * 初始化SharedPreferences中保存的数据，并传递到每项Item所持有的内存区
     */
    private void loadSpData() {
        for (IItem item : mItems) {
            item.load(mSp);
        }
    }

    /**
     * Linear scan over all items, asking each whether it owns the key rather than comparing keys
     * directly.
     */
    boolean containsKey(String key) {
        for (IItem item : mItems) {
            if (item.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用服务端返回的json更新所有的settings项
     * <p>
     * mSp也根据条件，在必要的时候才进行apply
     *
     * @param json 服务端返回的json对象
     */
    public void updateSettingsFromServer(JSONObject json) {
        // A null or empty object is ignored without creating an editor.
        if (json != null && json.length() > 0) {
            SharedPreferences.Editor editor = mSp.edit();
            boolean modified = false;
            for (IItem item : mItems) {
                // Does not stop at the first change: every item gets update and may write into the
                // same editor, and a single apply commits them all.
                if (item.update(json, editor)) {
                    modified = true;
                }
            }
            if (modified) {
                editor.apply();
            }
        }
    }

    public void syncValue(int mode) {
        // Any mode other than the background mode does nothing here.
        if (mode == IItem.VALUE_SYNC_MODE_APP_BACKGROUD) {
            for (IItem item : mItems) {
                // A nested item's children are checked against their own sync modes; the nested
                // item itself is not reloaded.
                if (item instanceof NestedItem) {
                    List<IItem> subItems = ((NestedItem) item).get();
                    if (subItems != null) {
                        for (IItem subItem : subItems) {
                            if (subItem.getValueSyncMode() == mode) {
                                subItem.load(mSp);
                            }
                        }
                    }
                } else {
                    if (item.getValueSyncMode() == mode) {
                        item.load(mSp);
                    }
                }
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made through it affect this container.
     */
    public List<IItem<?>> getAllItems() {
        return mItems;
    }

    public Map<String, String> getAllItemDescs() {
        Map<String, String> resultMap = new HashMap<>();
        try {
            // Only fields declared on the concrete subclass are seen, not those of intermediate
            // superclasses.
            Field[] fields = this.getClass().getDeclaredFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (BaseItem.class.isAssignableFrom(field.getType())) {
                        if (field.isAnnotationPresent(SettingsDesc.class)) {
                            field.setAccessible(true);
                            BaseItem baseItem = (BaseItem) field.get(this);
                            if (baseItem != null) {
                                SettingsDesc annotation = field.getAnnotation(SettingsDesc.class);
                                if (!TextUtils.isEmpty(annotation.value())) {
                                    // Descriptions are keyed by the item's local key and empty
                                    // ones are skipped; any reflection failure returns whatever
                                    // was collected so far.
                                    resultMap.put(baseItem.getKey(), annotation.value());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable tr) {
        }
        return resultMap;
    }

    /**
     * Each value set creates its own editor and applies immediately, unlike server updates, which
     * are batched.
     */
    private final SettingCallback mCallback = new SettingCallback() {
        @Override
        public void onValueSet(IItem item) {
            SharedPreferences.Editor editor = mSp.edit();
            item.save(editor);
            editor.apply();
        }
    };

    public interface SettingCallback {

        void onValueSet(IItem item);
    }
}
