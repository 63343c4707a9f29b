/*
 * Process-wide registry mapping each interface class to one lazily created implementation. Each
 * interface gets an ImplWrapper, inserted into the map under the class lock. The wrapper's own
 * lock then guards creating or assigning the instance, so slow construction for one interface does
 * not block lookups of others. getService builds an instance through a factory found either from a
 * constant on a companion class or from an asset mapping read once. The registerService methods
 * install an instance only where none exists yet.
 */
package com.veldavia.builddependencies.dependency;

import android.app.Application;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alvabex.android.tv.hook.ClassLoaderHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 服务管理容器
 */
public final class ServiceManager {

    private static final String TAG = "ServiceManager";

    private static class ImplWrapper {
        volatile Object impl;

        ImplWrapper() {
            super();
        }

        ImplWrapper(Object impl) {
            super();
            this.impl = impl;
        }
    }

    /**
     * Passed to every factory and used to open the mapping asset, so it should be set before the
     * first getService.
     */
    private static volatile Application application;

    /**
     * Filled once, under the class lock, the first time a companion-class lookup fails.
     */
    private static volatile HashMap<String, String> __interfaceFactoryMap;

    /**
     * Every read and write of this map happens under the ServiceManager class lock.
     */
    private final static HashMap<Class<?>, ImplWrapper>  serviceApiImplMap = new HashMap<>();

    public static void setApplication(Application app) {
        application = app;
    }

    public static <T> T getService(Class<T> clz) {
        if (clz == null) {
            return null;
        }
        // Only interface types are served; a class argument gets null.
        if (!clz.isInterface()) {
            return null;
        }

        ImplWrapper wrapper;
        // The global lock is held only to find or create the wrapper; building the instance
        // happens under the wrapper's lock.
        synchronized (ServiceManager.class) {
            wrapper = serviceApiImplMap.get(clz);
            if (wrapper != null) {
                if (wrapper.impl != null) {
                    return (T) wrapper.impl;
                }
            } else {
                wrapper = new ImplWrapper();
                serviceApiImplMap.put(clz, wrapper);
            }
        }
        // Checked again under the wrapper lock because another thread may have filled it between
        // the two blocks.
        synchronized (wrapper) {
            if (wrapper.impl == null) {
                // On any failure the empty wrapper stays in the map, so a later call tries again.
                IServiceFactory<?> factory = __createFactory(clz.getName());
                if (factory == null) {
                    return null;
                }
                Object impl = factory.newService(application);
                if (impl == null) {
                    return null;
                }

                // An instance of the wrong type is discarded rather than cached.
                if (!clz.isInstance(impl)) {
                    return null;
                }

                wrapper.impl = impl;

            }
            return (T) wrapper.impl;
        }
    }

    public static boolean registerService(Class<?> clz, String implClzName) {
        if (clz == null || TextUtils.isEmpty(implClzName)) {
            return false;
        }

        ImplWrapper wrapper;
        synchronized (ServiceManager.class) {
            wrapper = serviceApiImplMap.get(clz);
            if (wrapper != null) {
                if (wrapper.impl != null) {
                    return false;
                }
            } else {
                wrapper = new ImplWrapper();
                serviceApiImplMap.put(clz, wrapper);
            }
        }

        synchronized (wrapper) {
            if (wrapper.impl == null) {
                try {
                    // The implementation needs a no-argument constructor, which may be private
                    // because it is made accessible.
                    Class<?> implClz = ClassLoaderHelper.forName(implClzName);
                    Constructor<?> constructor = implClz.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    Object impl = constructor.newInstance();

                    if (!clz.isInstance(impl)) {
                        return false;
                    }

                    wrapper.impl = impl;
                    return true;
                } catch (Throwable th) {
                    return false;
                }
            }
            // An instance already present means registration by name is refused.
            return false;
        }
    }

    public static boolean registerService(Class<?> clz, Object impl) {
        if (clz == null || impl == null) {
            return false;
        }

        if (!clz.isInstance(impl)) {
            return false;
        }

        ImplWrapper wrapper;
        synchronized (ServiceManager.class) {
            wrapper = serviceApiImplMap.get(clz);
            if (wrapper == null) {
                // An unseen interface gets a wrapper already holding the instance, so no second
                // lock is needed.
                serviceApiImplMap.put(clz, new ImplWrapper(impl));
                return true;
            }
        }
        synchronized (wrapper) {
            if (wrapper.impl == null) {
                wrapper.impl = impl;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * After removal, the next getService creates a fresh wrapper and builds a new instance.
     */
    public static void unregisterService(Class<?> clz) {
        if (clz == null) {
            return;
        }

        synchronized (ServiceManager.class) {
            serviceApiImplMap.remove(clz);
        }
    }

    private static IServiceFactory<?> __createFactory(String interfaceName) {
        if (interfaceName == null) {
            return null;
        }

        String className = null;
        try {
            // First lookup: a class named after the interface plus a fixed suffix, whose static
            // field holds the factory class name.
            String sfClassName = interfaceName + "__sf_ly";
            Field field = ClassLoaderHelper.forName(sfClassName).getDeclaredField("FACTORY_CLASS_NAME");
            field.setAccessible(true);
            className = (String) field.get(null);
        } catch (Throwable tr) {
            className = null;
        }

        if (className == null) {
            synchronized (ServiceManager.class) {
                // The asset is read at most once; if reading fails, the map stays empty or partial
                // for the rest of the process.
                if (__interfaceFactoryMap == null) {
                    __interfaceFactoryMap = new HashMap<>();

                    // 从assets中读取 "接口->工厂类" 的映射配置
                    BufferedReader br = null;
                    try {
                        // If no application was set, the resulting exception is caught and the map
                        // stays empty.
                        AssetManager assetManager = application.getAssets();
                        br = new BufferedReader(
                                new InputStreamReader(assetManager.open("xg_service_factory_map_config.txt"),
                                        "UTF-8"));

                        String line;
                        while (true) {
                            line = br.readLine();
                            if (line == null) {
                                break;
                            }
                            line = line.trim();
                            if (TextUtils.isEmpty(line) || line.startsWith("#")) {
                                continue;
                            }
                            // Each line reads "interface -> factory"; for example "a.B ->
                            // a.BFactory" maps "a.B" to "a.BFactory". Lines starting with "#", and
                            // lines without exactly one arrow, are skipped.
                            String[] parts = line.split("->");
                            if (parts == null || parts.length != 2) {
                                continue;
                            }
                            String k = parts[0].trim();
                            String v = parts[1].trim();
                            if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
                                continue;
                            }

                            __interfaceFactoryMap.put(k, v);
                        }
                    } catch (Throwable tr) {
                        //ignore
                    }
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Throwable tr) {
                            //ignore
                        }
                    }
                }
            }

            className = __interfaceFactoryMap.get(interfaceName);
        }

        if (className != null) {
            try {
                Class<?> clz = ClassLoaderHelper.forName(className);
                // The factory needs an accessible no-argument constructor; any failure to load or
                // create it returns null.
                return (IServiceFactory<?>) clz.newInstance();
            } catch (Throwable tr) {
                return null;
            }
        } else {
            return null;
        }
    }

    private ServiceManager() {
        super();
    }
}
