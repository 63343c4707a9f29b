/*
 * Intercepts package-manager calls made through the proxy and caches some of their results. invoke
 * requires setTarget first; when disabled it passes each call straight to the target. When
 * enabled, getPackageUid and hasSystemFeature go to two memo caches keyed by name and then by user
 * id or version. Every other method goes through the delegate registered for its name:
 * before-hook, real call, after-hook, then a typed default for a null result. The delegate
 * registered here caches getPackageInfo per package name and flags, and falls back to
 * PluginPackageManager when the real call returns nothing.
 */
package com.alvabex.android.tv.hook;

import android.text.TextUtils;

import com.bytedance.mira.hook.proxy.AbsMethodDelegate;
import com.bytedance.mira.hook.proxy.MiraPackageManagerProxy;
import com.bytedance.mira.pm.PluginPackageManager;
import com.alvabex.android.tv.application.log.Logger2;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

public class PackageManagerProxyHook extends MiraPackageManagerProxy {

    /**
     * Starts true, so the caches and delegates are used until setEnable(false) is called.
     */
    private boolean enabled = true;
    private Object target;
    /**
     * invoke checks this flag rather than target, so an explicit setTarget(null) still lets calls
     * through.
     */
    private boolean targetSet;

    /**
     * Package name, then user id, maps to the getPackageUid result. Entries are never removed, so
     * a uid cached once is returned for the life of this object.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<Integer, Object>> uidCache = new ConcurrentHashMap<>();
    /**
     * Feature name, then version, maps to the hasSystemFeature result. This cache is also never
     * cleared.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<Integer, Object>> featureCache = new ConcurrentHashMap<>();

    @Override
    public void setEnable(boolean enable) {
        this.enabled = enable;
        super.setEnable(enable);
    }

    @Override
    public void setTarget(Object target) {
        this.targetSet = true;
        this.target = target;
        super.setTarget(target);
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        if (!targetSet) {
            throw new IllegalStateException("setTarget must be invoked before this invoke");
        }
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }
        // While disabled, no cache or delegate is consulted, and a failure of the reflective call
        // is rethrown as caught.
        if (!enabled) {
            try {
                return method.invoke(target, args);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
        Object result = null;
        // These two methods skip the delegate path and return straight from their caches. A null
        // cache result becomes the return type's default through defaultReturnValue, for example
        // false for hasSystemFeature.
        if (TextUtils.equals(method.getName(), "getPackageUid")) {
            return ActivityManagerProxyHook.defaultReturnValue(cachedUidInvoke(target, method, args), method);
        } else if (TextUtils.equals("hasSystemFeature", method.getName())) {
            return ActivityManagerProxyHook.defaultReturnValue(cachedFeatureInvoke(target, method, args), method);
        }
        AbsMethodDelegate delegate = a(method.getName());
        // A non-null value from beforeInvoke becomes the answer and skips the real call. An
        // exception thrown by the hook is only logged.
        if (delegate != null) {
            try {
                result = delegate.beforeInvoke(target, method, args);
            } catch (Throwable t) {
                Logger2.error("MiraActivityManagerProxy", "<< failed.", t);
            }
        }

        // The real method runs only when no before-hook supplied a value.
        if (result == null) {
            try {
                result = method.invoke(target, args);
            } catch (Throwable t) {
                if (!a(method)) {
                    throw new RuntimeException(t);
                }
                Logger2.error("MiraActivityManagerProxy", "invoke failed.", t);
            }
        }
        // The after-hook sees the result, which is null after a logged failure, and may replace
        // it.
        if (delegate != null) {
            try {
                result = delegate.afterInvoke(target, method, args, result);
            } catch (Throwable t) {
                Logger2.error("MiraActivityManagerProxy", ">> failed.", t);
            }
        }
        // Null results become primitive defaults, so a proxied method declared to return int or
        // boolean gets 0 or false instead of null.
        return ActivityManagerProxyHook.defaultReturnValue(result, method);
    }

    /**
     * Caches only when the first argument is a String package name and there are at least two
     * arguments with an Integer last. For example, getPackageUid("pkg", 0, 10) is cached under
     * "pkg" then 10. Other argument shapes call through uncached.
     */
    private Object cachedUidInvoke(Object target, Method method, Object[] args) {
        String packageName = null;
        Integer userId = null;
        if(args.length > 0 && args[0] instanceof String) {
            packageName = (String)args[0];
        }
        if(args.length > 1 && args[args.length - 1] instanceof Integer) {
            userId = (Integer)args[args.length - 1]; // the user id is last; args[1] is the flags
        }

        try {
            if(packageName != null && userId != null) {
                ConcurrentHashMap<Integer, Object> map = uidCache.get(packageName);
                if(map == null) {
                    map = new ConcurrentHashMap<>();
                    uidCache.put(packageName, map);
                }

                if(!map.containsKey(userId)) {
                    map.put(userId, method.invoke(target, args));
                }

                return map.get(userId);
            } else {
                return method.invoke(target, args);
            }
        } catch (Throwable t) {
            // Any failure, including an exception from the target, yields 0 instead of
            // propagating.
            return 0;
        }
    }

    private Object cachedFeatureInvoke(Object target, Method method, Object[] args) {
        try {
            // Only the two-argument form (name, version) is cached; any other arity calls straight
            // through.
            if(args.length == 2) {
                String name = null;
                Integer version = null;
                if(args[0] instanceof String) {
                    name = (String)args[0];
                }
                if(args[1] instanceof Integer) {
                    version = (Integer)args[1];
                }
                if(name != null && version != null) {
                    ConcurrentHashMap<Integer, Object> map = featureCache.get(name);
                    if(map == null) {
                        map = new ConcurrentHashMap<>();
                        featureCache.put(name, map);
                    }

                    // Keyed by version, so hasSystemFeature(name, 0) and hasSystemFeature(name, 1)
                    // are cached separately.
                    if(map.containsKey(version)) {
                        return map.get(version);
                    }

                    map.put(version, method.invoke(target, args));

                    return map.get(version);
                } else {
                    return method.invoke(target, args);
                }
            } else {
                return method.invoke(target, args);
            }
        } catch (Exception e) {
            // Any Exception reports the feature as absent. Only Exceptions are caught here, so
            // Errors still propagate.
            return false;
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Registers one PackageInfoDelegate under the name getPackageInfo in the inherited static
        // a_4 map when this class loads.
        a_4.put("getPackageInfo", new PackageInfoDelegate());
    }

    /**
     * Two-phase cache for getPackageInfo. beforeInvoke answers from the cache, and afterInvoke
     * fills it after a real or plugin lookup. A single instance is registered, so every proxy
     * sharing that map shares this cache.
     */
    private static class PackageInfoDelegate extends AbsMethodDelegate {
        /**
         * Package name, then int flags, maps to a result. Only non-null results are stored.
         */
        private ConcurrentHashMap<String, ConcurrentHashMap<Integer, Object>> packageInfoCache = new ConcurrentHashMap<>();

        @Override
        public Object beforeInvoke(Object receiver, Method method, Object[] args) {
            Object result = null;
            // packageName
            String packageName = null;
            if (args.length > 0 && args[0] instanceof String) {
                packageName = (String) args[0];
            }

            // flags
            int flags = 0;
            // Missing or non-numeric flags count as 0, so such calls share the 0 slot.
            if (args.length > 1 && args[1] instanceof Number) {
                flags = ((Number) args[1]).intValue(); // a long since API 33
            }

            // With no package name, containsKey(null) throws in ConcurrentHashMap, and the catch
            // turns that into a cache miss.
            try {
                if (packageInfoCache.containsKey(packageName) && packageInfoCache.get(packageName).containsKey(flags)) {
                    return packageInfoCache.get(packageName).get(flags);
                }
            } catch (Throwable ignored) {}
            // Null means a miss, so invoke goes on to call the real method.
            return result;
        }

        @Override
        public Object afterInvoke(Object receiver, Method method, Object[] args, Object result) {
            String packageName = null;
            Integer flags = 0;

            if (args != null) {
                if (args.length > 0 && args[0] instanceof String) {
                    packageName = (String) args[0];
                }

                if (args.length > 1 && args[1] instanceof Number) {
                    flags = ((Number) args[1]).intValue();
                }
            }

            // fall back to the plugin package manager unless flag bit 0x1000000 is set
            if (result == null && packageName != null && (flags & 0x1000000) == 0) {
                // The plugin lookup uses the same flags. With flags 0x1000040, bit 0x1000000 is
                // set, so a null result stays null and nothing is cached.
                result = PluginPackageManager.getPackageInfo(packageName, flags);
            }

            if (packageName != null && result != null) {
                ConcurrentHashMap<Integer, Object> map = packageInfoCache.get(packageName);
                if (map == null) {
                    map = new ConcurrentHashMap<>();
                    packageInfoCache.put(packageName, map);
                }
                // If this key is already cached, the earlier object is returned and the new result
                // is dropped. Callers therefore keep seeing the first result stored for a package
                // and flags.
                if (map.containsKey(flags)) {
                    return map.get(flags);
                }
                map.put(flags, result);
            }

            return result;
        }
    }
}
