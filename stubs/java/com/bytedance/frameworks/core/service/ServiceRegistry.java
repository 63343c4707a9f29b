// Stand-in for the maker's service registry (com.bytedance.frameworks.core.service.ServiceRegistry): keeps
// every instance registered for an interface, in order, where they can be read back.
package com.bytedance.frameworks.core.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceRegistry {
    private static final Map<Class<?>, List<Object>> sServices = new ConcurrentHashMap<>();

    /** The same instance registered twice is kept once. */
    public static <T> void registerService(Class<T> clazz, T service) {
        if (clazz == null || service == null) {
            return;
        }
        List<Object> list = sServices.computeIfAbsent(clazz, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(service)) {
            list.add(service);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getServices(Class<T> clazz) {
        List<Object> list = sServices.get(clazz);
        return list == null ? new ArrayList<>() : new ArrayList<>((List<T>) (List<?>) list);
    }
}
