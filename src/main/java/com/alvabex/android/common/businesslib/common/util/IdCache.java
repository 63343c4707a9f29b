package com.alvabex.android.common.businesslib.common.util;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A bounded cache of IdEntry values. Once full, adding a new id evicts the entry with the smallest
 * timestamp.
 */
public class IdCache {
    private final int maxSize;
    // Ordered by timestamp, so the first key is the oldest entry
    private final TreeMap<IdEntry, IdEntry> ids = new TreeMap<>(new Comparator<IdEntry>() {
        @Override
        public int compare(IdEntry idEntry, IdEntry idEntry2) {
            // Null entries sort last. Entries with the same id compare equal. Otherwise the order
            // is by timestamp, and ties never return 0.
            if (idEntry == null) {
                return 1;
            }
            if (idEntry2 == null) {
                return -1;
            }
            if (idEntry.equals(idEntry2)) {
                return 0;
            }
            return idEntry.timestamp > idEntry2.timestamp ? 1 : -1;
        }
    });

    public IdCache(int i) {
        this.maxSize = i;
    }

    public synchronized boolean containsId(IdEntry idEntry) {
        if (idEntry == null) {
            return false;
        }
        boolean containsKey = this.ids.containsValue(idEntry);
        if (Logger.debug()) {
            Logger.d("IdCache", "isidExist : " + containsKey);
        }
        return containsKey;
    }

    public synchronized IdEntry getId(IdEntry idEntry) {
        if (idEntry == null) {
            return null;
        }
        IdEntry idEntry2 = null;
        try {
            for (IdEntry entry : this.ids.values()) if (entry.equals(idEntry)) idEntry2 = entry;
            if (Logger.debug() && idEntry2 != null) {
                Logger.d("IdCache", "getId : " + idEntry2.toString());
            }
        } catch (Exception e) {
        }
        return idEntry2;
    }

    /**
     * Re-adding an existing id removes the old entry first, so the new timestamp replaces it and
     * no eviction happens.
     */
    public synchronized void addId(IdEntry idEntry) {
        if (idEntry == null) {
            return;
        }
        try {
            if (Logger.debug()) {
                Logger.d("IdCache", "addId : " + idEntry.toString());
            }
            if (Logger.debug()) {
                Logger.d("IdCache", "before removeIds");
                saveIds();
            }
            // Eviction happens only for an id that is not already present, so the size never
            // exceeds maxSize.
            if (this.ids.size() >= this.maxSize && !containsId(idEntry)) {
                if (Logger.debug()) {
                    Logger.d("IdCache", "removeId : " + this.ids.get(this.ids.firstKey()).toString());
                }
                this.ids.remove(this.ids.firstKey());
            }
            if (containsId(idEntry)) {
                if (Logger.debug()) {
                    Logger.d("IdCache", "removeId : " + getId(idEntry).toString());
                }
                this.ids.values().remove(idEntry);
            }
            this.ids.put(idEntry, idEntry);
            if (Logger.debug()) {
                Logger.d("IdCache", "after removeIds");
                saveIds();
            }
            if (Logger.debug()) {
                Logger.d("IdCache", "Ids size : " + this.ids.size());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Serialises as "id|timestamp" joined by "@" in timestamp order, e.g. "5|100@7|200". An empty
     * cache gives "".
     */
    public synchronized String saveIds() {
        String str = "";
        try {
            StringBuilder sb = new StringBuilder();
            Set<Map.Entry<IdEntry, IdEntry>> entrySet = this.ids.entrySet();
            int i = 0;
            for (Map.Entry<IdEntry, IdEntry> entry : entrySet) {
                IdEntry value = entry.getValue();
                if (value != null) {
                    if (i != entrySet.size() - 1) {
                        sb.append(value.toString());
                        sb.append("@");
                    } else {
                        sb.append(value.toString());
                    }
                    i++;
                }
            }
            str = sb.toString();
            if (Logger.debug()) {
                Logger.d("IdCache", "saveIds : " + str);
            }
        } catch (Throwable th) {
        }
        return str;
    }

    /**
     * Clears the cache, then re-adds each piece through addId, so maxSize still applies and the
     * oldest surplus entries are dropped. A non-numeric field aborts the rest of the load, keeping
     * the entries already added.
     */
    public synchronized void loadIds(String str) {
        if (!StringUtils.isEmpty(str)) {
            if (Logger.debug()) {
                Logger.d("IdCache", "loadIds : " + str);
            }
            try {
                this.ids.clear();
                String[] split = str.split("@");
                if (split != null) {
                    for (String str2 : split) {
                        IdEntry idEntry = new IdEntry();
                        idEntry.parse(str2);
                        addId(idEntry);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * An inner class, so each entry needs an enclosing IdCache instance. Equality and hash use
     * only id.
     */
    public class IdEntry {
        public Long id;
        public long timestamp;

        public IdEntry() {
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof IdEntry) || obj == null) {
                return super.equals(obj);
            }
            return this.id.equals(((IdEntry) obj).id);
        }

        @Override
        public int hashCode() {
            return this.id.hashCode();
        }

        @Override
        public String toString() {
            return this.id + "|" + String.valueOf(this.timestamp);
        }

        public void parse(String str) {
            if (str != null) {
                String[] split = str.split("\\|");
                // A piece without exactly two "|" fields leaves the entry's fields unset.
                if (split != null && split.length == 2) {
                    this.id = Long.valueOf(split[0]);
                    this.timestamp = Long.valueOf(split[1]).longValue();
                }
            }
        }
    }
}
