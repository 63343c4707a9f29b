// Stand-in for the module container's service locator (com.bytedance.module.container.AppServiceManager).
// Module hosts register their creators; get(interface) answers the service made by the creator keyed
// by that interface, or null when none is registered. ServiceName (also written as its short name b;
// joined here as one) names a service interface.
package com.bytedance.module.container;

import com.bytedance.module.container.creator.Creator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServiceManager {
    private static final Map<Class<?>, Creator<?>> sCreators = new ConcurrentHashMap<>();

    private static volatile android.content.Context sAppContext;

    /** The application context, known once the Application has registered itself. */
    static android.content.Context getApplicationContext() {
        return sAppContext;
    }

    public static void register(c host) {
        if (host instanceof android.content.Context) {
            sAppContext = ((android.content.Context) host).getApplicationContext();
        }
        List<Creator<?>> creators = host.getModuleServices();
        if (creators == null) {
            return;
        }
        for (Creator<?> creator : creators) {
            sCreators.put(creator.getKey(), creator);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> clazz, Object... params) {
        Creator<?> creator = sCreators.get(clazz);
        return creator == null ? null : (T) creator.get(params);
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface ServiceName {
        String name();
    }
}
