/*
 * Adapts any class that has the right method names to VisionPlugin through reflection. The
 * constructor loads and creates the class and looks up its five methods, and isLoaded tells
 * whether all of that worked. Each interface method then invokes the matching method on the
 * instance; failed calls are logged and give null or 0 instead of throwing.
 */
package com.bytedance.vision;

import java.lang.reflect.Method;

class ReflectivePlugin implements VisionPlugin {
    private Object plugin;
    private Throwable loadError;

    private Method keyMethod;
    private Method delayMethod;
    private Method onInitMethod;
    private Method onEventMethod;
    private Method onReceiveMethod;

    /**
     * Tries the given loader first and falls back to this class's own loader when the two differ;
     * the class needs a no-argument constructor. Any failure is kept in loadError instead of being
     * thrown.
     */
    ReflectivePlugin(String className, ClassLoader classLoader) {
        try {
            Class<?> cls;
            try {
                cls = Class.forName(className, true, classLoader);
            } catch (ClassNotFoundException exc) {
                if (getClass().getClassLoader() != classLoader) {
                    cls = Class.forName(className, true, getClass().getClassLoader());
                } else {
                    throw exc;
                }
            }

            plugin = cls.newInstance();
            // getDeclaredMethod only sees methods declared on the class itself, not inherited
            // ones; a missing method is logged and leaves its field null.
            keyMethod = findMethod("key");
            delayMethod = findMethod("delay");
            onInitMethod = findMethod("onInit", Object.class);
            onEventMethod = findMethod("onEvent", int.class, String.class);
            onReceiveMethod = findMethod("onReceive", String.class);
        } catch (Throwable t) {
            loadError = t;
        }
    }

    boolean isLoaded() {
        return plugin != null
                && keyMethod != null
                && delayMethod != null
                && onInitMethod != null
                && onEventMethod != null
                && onReceiveMethod != null
                && loadError == null;
    }

    /**
     * A missing method leaves loadError null, so an empty Throwable is made to give the caller
     * something to log.
     */
    Throwable getLoadError() {
        if (loadError == null) {
            loadError = new Throwable();
        }
        return loadError;
    }

    @Override
    public String key() {
        return (String) invokeMethod(keyMethod);
    }

    @Override
    public long delay() {
        Object obj = invokeMethod(delayMethod);
        // The plugin's delay must return a long; a failed call gives 0, which means no delay.
        return obj == null ? 0 : (long) obj;
    }

    @Override
    public void onInit(Object visionHandle) {
        invokeMethod(onInitMethod, visionHandle);
    }

    @Override
    public void onEvent(int event, String timestamp) {
        invokeMethod(onEventMethod, event, timestamp);
    }

    @Override
    public void onReceive(String data) {
        invokeMethod(onReceiveMethod, data);
    }

    private Method findMethod(String name, Class<?>... parameterTypes) {
        try {
            final Method method = plugin.getClass().getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            VisionManager.logError("getMethod failed", t);
        }
        return null;
    }

    private Object invokeMethod(Method method, Object... args) {
        try {
            return method.invoke(plugin, args);
        } catch (Throwable t) {
            VisionManager.logError("invoke failed", t);
        }
        return null;
    }
}
