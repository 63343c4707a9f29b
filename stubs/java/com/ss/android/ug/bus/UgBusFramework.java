// Stand-in for the maker's service bus (com.ss.android.ug.bus.UgBusFramework): a map from interface to the
// instance registered for it.
package com.ss.android.ug.bus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UgBusFramework {
    private static final Map<Class<?>, Object> sServices = new ConcurrentHashMap<>();

    /** A null service removes the registration. */
    public static <T> void registerService(Class<T> clazz, T service) {
        if (service == null) {
            sServices.remove(clazz);
        } else {
            sServices.put(clazz, service);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) sServices.get(clazz);
    }
}
