/*
 * Replaces the Wi-Fi and connectivity service binders in ServiceManager's static sCache map with
 * proxies driven by BinderHookHandler subclasses. The constructor resolves
 * ServiceManager.getService by reflection, and installHooks reads sCache and registers each
 * service in turn. Every reflective failure is caught and ignored, so a failure skips the
 * remaining steps of that call.
 */
package com.alvabex.android.tv.hook;

import android.content.Context;
import android.os.IBinder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class ServiceHookInstaller {

    private static volatile boolean sEnabled = true;

    /**
     * Both stay null if the constructor's lookup fails. installHooks then fails on the first
     * reflective call, and its catch absorbs the error.
     */
    private Class<?> serviceManagerClass = null;
    private Method getServiceMethod = null;

    public ServiceHookInstaller() {
        try {
            serviceManagerClass = ClassLoaderHelper.forName("android.os.ServiceManager");
            getServiceMethod = serviceManagerClass.getDeclaredMethod("getService", String.class);
        } catch (Exception e) {}
    }

    public void installHooks() {
        try {

            // sCache is a private static field. setAccessible and get(null) read the shared map
            // that registerService writes into.
            Field sCacheField = serviceManagerClass.getDeclaredField("sCache");
            sCacheField.setAccessible(true);
            Map<String, IBinder> originCache = (Map<String, IBinder>) sCacheField.get(null);

            // Each service gets its own handler instance, so the ConnectivityHookHandler caches
            // belong only to the connectivity proxy.
            registerService(Context.WIFI_SERVICE, new WifiManagerHook(), originCache);
            registerService(Context.CONNECTIVITY_SERVICE, new ConnectivityHookHandler(), originCache);
        } catch (Exception e) {}
    }

    /**
     * The order is: fetch the real binder, attach it, build the IBinder proxy, give the handler
     * its proxy, then publish the proxy in sCache. Publishing last means the cache never holds a
     * proxy whose handler is not fully set up.
     */
    private void registerService(String serviceName, BinderHookHandler binderHookHandler, Map<String, IBinder> originCache) {
        try {
            // 获取原始的 Binder 对象
            IBinder originBinder = (IBinder) getServiceMethod.invoke(null, serviceName);

            // Must come before the proxy is created, so the handler holds the binder and the stub
            // classes before any call arrives.
            binderHookHandler.attachBinder(originBinder);

            // 创建替换的 Binder
            IBinder replacedBinder = (IBinder) Proxy.newProxyInstance(serviceManagerClass.getClassLoader(), new Class[]{IBinder.class}, binderHookHandler);

            // 保存替换后的 Binder
            binderHookHandler.setReplacedBinder(replacedBinder);

            // 替换掉 ServiceManager.sCache 的值
            originCache.put(serviceName, replacedBinder);
        } catch (Exception e) {}
    }
}
