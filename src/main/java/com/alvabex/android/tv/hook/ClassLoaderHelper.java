/*
 * Resolves a class name by trying the loader that loaded this class first and then each registered
 * plug-in loader in registration order, so the app's own classes take precedence over plug-in
 * classes with the same name.
 */
package com.alvabex.android.tv.hook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class lookup by name over the app's own class loader and then each plug-in class loader
 * registered by the plug-in framework.
 */
public class ClassLoaderHelper {
    /**
     * A copy-on-write list lets forName iterate while another thread registers a loader.
     */
    private static final List<ClassLoader> sPluginClassLoaders = new CopyOnWriteArrayList<>();

    public static void registerPluginClassLoader(ClassLoader classLoader) {
        // Null loaders and loaders already in the list are ignored, so each loader is tried at
        // most once per lookup.
        if (classLoader != null && !sPluginClassLoaders.contains(classLoader)) {
            sPluginClassLoaders.add(classLoader);
        }
    }

    public static Class<?> forName(String className) throws ClassNotFoundException {
        try {
            // initialize=true runs the class's static initializers on the first successful lookup.
            return Class.forName(className, true, ClassLoaderHelper.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            for (ClassLoader classLoader : sPluginClassLoaders) {
                try {
                    return Class.forName(className, true, classLoader);
                } catch (ClassNotFoundException ignored) {
                }
            }
            // If no plug-in loader has the class, the first exception, from the app's own loader,
            // is rethrown.
            throw e;
        }
    }
}
