/*
 * Serves repeated IConnectivityManager queries from in-memory maps and fields, so that each query
 * does not need a binder round trip. invokeOriginal matches the method name, answers from the
 * matching cache when the entry qualifies, and otherwise calls the superclass, which forwards to
 * the real service. Methods that match none of the branches are always forwarded uncached. All
 * cache state belongs to one handler instance, which ServiceHookInstaller creates once per
 * install.
 */
package com.alvabex.android.tv.hook;

import android.net.NetworkInfo;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches selected IConnectivityManager results to cut IPC. Active-network and network-info entries
 * expire after PrivacyApiHookHelper.IPC_INTERVAL() ms. Capability and link-property entries are
 * kept for the handler's lifetime.
 */
public class ConnectivityHookHandler extends BinderHookHandler {

    private ConcurrentHashMap<String, Object> linkPropertiesCache = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Object> networkCapabilitiesCache = new ConcurrentHashMap<>();
    /**
     * networkInfoCache and networkInfoTimeCache share the same int network-type key. An entry is
     * used only when both maps hold the key and the stored time is less than IPC_INTERVAL() ms
     * old.
     */
    private ConcurrentHashMap<Integer, Object> networkInfoCache = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, Long> networkInfoTimeCache = new ConcurrentHashMap<>();
    private Object activeNetworkInfo;
    /**
     * A value of 0 forces a real call on the first request. When IPC_INTERVAL() returns 0, the >=
     * test always holds, so every call goes to the service.
     */
    private long activeNetworkInfoTime = 0;
    private Object activeNetwork;
    private long activeNetworkTime;

    @Override
    protected Object invokeOriginal(Object originalService, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        if (TextUtils.equals("getActiveNetworkInfo", method.getName())) {
            // Example with IPC_INTERVAL() at 3000: a connected result fetched at t=1000 is
            // returned for calls up to t=3999, and the call at t=4000 queries the service again.
            if (activeNetworkInfo == null || System.currentTimeMillis() - activeNetworkInfoTime >= PrivacyApiHookHelper.IPC_INTERVAL()) {
                NetworkInfo networkInfo = (NetworkInfo) super.invokeOriginal(originalService, method, args);
                // A null or disconnected result is returned but not stored. The old entry keeps
                // its old time, so later calls keep querying until a connected result arrives.
                if (networkInfo != null && networkInfo.isConnected()) {
                    activeNetworkInfo = networkInfo;
                    activeNetworkInfoTime = System.currentTimeMillis();
                }
                return networkInfo;
            } else {
                return activeNetworkInfo;
            }
        }

        if (TextUtils.equals("getActiveNetwork", method.getName())) {
            if (activeNetwork == null || System.currentTimeMillis() - activeNetworkTime >= PrivacyApiHookHelper.IPC_INTERVAL()) {
                // Unlike getActiveNetworkInfo, a null result is stored too, but null fails the
                // first test, so the next call queries again.
                activeNetwork = super.invokeOriginal(originalService, method, args);
                activeNetworkTime = System.currentTimeMillis();
            }
            return activeNetwork;
        }

        // Only the one-argument int overload is cached; other signatures fall through to the plain
        // call at the end.
        if (TextUtils.equals("getNetworkInfo", method.getName()) && args.length == 1 && args[0] instanceof Integer) {
            Integer key = (Integer) args[0];
            if (networkInfoCache.containsKey(key) && networkInfoTimeCache.containsKey(key)
                    && System.currentTimeMillis() - networkInfoTimeCache.get(key) < PrivacyApiHookHelper.IPC_INTERVAL()) {
                return networkInfoCache.get(key);
            } else {
                Object result = super.invokeOriginal(originalService, method, args);
                if (result != null) {
                    networkInfoTimeCache.put(key, System.currentTimeMillis());
                    networkInfoCache.put(key, result);
                }
                return result;
            }
        }

        if (TextUtils.equals("getNetworkCapabilities", method.getName())) {
            // With no argument, or a null one, this branch does nothing and control moves on
            // through the later checks to the uncached call.
            if (args.length > 0 && args[0] != null) {
                // The key is the argument's toString(), so two arguments with equal string forms
                // share one entry.
                String key = args[0].toString();
                if (networkCapabilitiesCache.containsKey(key)) {
                    return networkCapabilitiesCache.get(key);
                } else {
                    Object result = super.invokeOriginal(originalService, method, args);
                    if (result != null) {
                        networkCapabilitiesCache.put(key, result);
                    }
                    return result;
                }
            }
        }

        // There is no length check here, so this branch needs args to hold at least one element.
        if ("getLinkProperties".equals(method.getName()) && args[0] != null) {
            // Same rule as capabilities: keyed by args[0].toString(), non-null results kept for
            // the handler's lifetime; a null network falls through to the uncached call.
            String key = args[0].toString();
            if (linkPropertiesCache.containsKey(key)) {
                return linkPropertiesCache.get(key);
            }

            Object result = super.invokeOriginal(originalService, method, args);
            if (result != null) {
                linkPropertiesCache.put(key, result);
            }
            return result;
        }

        return super.invokeOriginal(originalService, method, args);
    }

    @Override
    public String getInterfaceName() {
        // attachBinder uses this name to load the interface and its $Stub class.
        return "android.net.IConnectivityManager";
    }
}
