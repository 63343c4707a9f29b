/*
 * Keeps a bounded set of numeric ids, each with a timestamp, and can write it to and read it from
 * a string. Entries are equal by id alone, while the map orders them by timestamp. That lets addId
 * evict the oldest entry when full and move a re-added id to its new timestamp. saveIds and
 * loadIds exchange the contents as "id|timestamp" pieces joined by "@", and every public method
 * synchronizes on the instance.
 */
package com.alvabex.android.common.businesslib.common.util;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class IdCache {
    /**
     * With zero or less, the first addId on an empty cache calls firstKey, which throws; the
     * exception is swallowed, so nothing is ever stored.
     */
    private final int maxSize;
    // Ordered by timestamp, so the first key is the oldest entry
    private final TreeMap<IdEntry, IdEntry> ids = new TreeMap<>(new Comparator<IdEntry>() {
        @Override
        public int compare(IdEntry first, IdEntry second) {
            if (first == null) {
                return 1;
            }
            if (second == null) {
                return -1;
            }
            if (first.equals(second)) {
                return 0;
            }
            return first.timestamp > second.timestamp ? 1 : -1;
        }
    });

    public IdCache(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Scans every value with the argument's equals, so matching is by id only and takes linear
     * time. On a non-empty cache the argument's id must be non-null, or equals throws.
     */
    public synchronized boolean containsId(IdEntry idEntry) {
        if (idEntry == null) {
            return false;
        }
        boolean contains = this.ids.containsValue(idEntry);
        if (Logger.debug()) {
            Logger.d("IdCache", "isidExist : " + contains);
        }
        return contains;
    }

    /**
     * A linear scan that keeps the last entry with the same id and returns the stored entry, with
     * its stored timestamp, rather than the argument. Exceptions give null.
     */
    public synchronized IdEntry getId(IdEntry idEntry) {
        if (idEntry == null) {
            return null;
        }
        IdEntry found = null;
        try {
            for (IdEntry entry : this.ids.values()) if (entry.equals(idEntry)) found = entry;
            if (Logger.debug() && found != null) {
                Logger.d("IdCache", "getId : " + found.toString());
            }
        } catch (Exception e) {
        }
        return found;
    }

    /**
     * For example, with maxSize 2 holding 1|100 and 2|200, adding 3|300 drops 1|100. Adding 2|300
     * instead replaces 2|200 and drops nothing. All exceptions are swallowed.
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
            // Eviction is tested before the duplicate removal, and the containsId condition stops
            // a refresh of an existing id from also evicting another entry.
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
                // The old entry must be removed by value, through equals, because the map looks
                // keys up by timestamp and would not find it from the new one.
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
     * Joins the entries in ascending timestamp order, for example "5|100@7|200"; an empty cache
     * gives "". addId also calls this in debug mode, only to log the contents.
     */
    public synchronized String saveIds() {
        String saved = "";
        try {
            StringBuilder sb = new StringBuilder();
            Set<Map.Entry<IdEntry, IdEntry>> entrySet = this.ids.entrySet();
            int index = 0;
            for (Map.Entry<IdEntry, IdEntry> entry : entrySet) {
                IdEntry value = entry.getValue();
                if (value != null) {
                    if (index != entrySet.size() - 1) {
                        sb.append(value.toString());
                        sb.append("@");
                    } else {
                        sb.append(value.toString());
                    }
                    index++;
                }
            }
            saved = sb.toString();
            if (Logger.debug()) {
                Logger.d("IdCache", "saveIds : " + saved);
            }
        } catch (Throwable th) {
        }
        return saved;
    }

    /**
     * Null or empty input leaves the cache untouched. Otherwise the cache is cleared and each
     * piece is parsed and added through addId, so maxSize still applies. A non-numeric field
     * throws out of parse, and the shared catch ends the load, keeping only the pieces added
     * before it.
     */
    public synchronized void loadIds(String saved) {
        if (!StringUtils.isEmpty(saved)) {
            if (Logger.debug()) {
                Logger.d("IdCache", "loadIds : " + saved);
            }
            try {
                this.ids.clear();
                String[] pieces = saved.split("@");
                if (pieces != null) {
                    for (String piece : pieces) {
                        IdEntry idEntry = new IdEntry();
                        idEntry.parse(piece);
                        addId(idEntry);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * This is an inner, non-static class, so instances are created through an IdCache instance.
     * Equality and hashing use id only and ignore timestamp.
     */
    public class IdEntry {
        public Long id;
        public long timestamp;

        public IdEntry() {
        }

        @Override
        public boolean equals(Object obj) {
            // Non-IdEntry arguments fall back to identity and compare false; an IdEntry whose own
            // id is null throws here.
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

        /**
         * Expects exactly "id|timestamp". Any other field count leaves both fields unchanged, so a
         * fresh entry keeps a null id, and non-numeric values throw NumberFormatException.
         */
        public void parse(String piece) {
            if (piece != null) {
                String[] fields = piece.split("\\|");
                if (fields != null && fields.length == 2) {
                    this.id = Long.valueOf(fields[0]);
                    this.timestamp = Long.valueOf(fields[1]).longValue();
                }
            }
        }
    }
}
