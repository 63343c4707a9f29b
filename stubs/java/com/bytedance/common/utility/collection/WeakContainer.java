// Stand-in for the maker's utility library weak set (com.bytedance.common.utility.collection.WeakContainer):
// holds its items weakly; iteration runs over a snapshot.
package com.bytedance.common.utility.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class WeakContainer<E> implements Iterable<E> {
    private final Map<E, Boolean> mMap = new WeakHashMap<>();

    public synchronized void add(E e) {
        if (e != null) mMap.put(e, Boolean.TRUE);
    }

    public synchronized void remove(E e) {
        if (e != null) mMap.remove(e);
    }

    public synchronized boolean contains(E e) {
        return e != null && mMap.containsKey(e);
    }

    public synchronized boolean isEmpty() {
        return mMap.isEmpty();
    }

    @Override
    public synchronized Iterator<E> iterator() {
        List<E> list = new ArrayList<>(mMap.keySet());
        return list.iterator();
    }
}
