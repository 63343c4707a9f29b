// Stand-in for the plug-in framework's system hooks (installed by Mira.start). It puts the
// IActivityManager and IPackageManager proxies in place of the platform's: the host's
// ActivityManagerProxyHook over ActivityManager's singleton, and its PackageManagerProxyHook over
// ActivityThread.sPackageManager and the application's PackageManager. Each proxy gets the platform's
// object as its target and is enabled; a java.lang.reflect.Proxy routes every call through its invoke.
package com.bytedance.mira.hook;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.IActivityManager;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Singleton;

import com.alvabex.android.tv.hook.ActivityManagerProxyHook;
import com.alvabex.android.tv.hook.PackageManagerProxyHook;
import com.bytedance.mira.hook.proxy.MiraActivityManagerProxy;
import com.bytedance.mira.hook.proxy.MiraPackageManagerProxy;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

public class MiraHooks {
    private static final String TAG = "MiraHooks";

    public static synchronized void install(Context context) {
        try {
            Object am = ActivityManager.getService();
            if (am != null && !isProxiedBy(am, MiraActivityManagerProxy.class)) {
                ActivityManagerProxyHook hook = new ActivityManagerProxyHook();
                hook.setTarget(am);
                hook.setEnable(true);
                Object proxy = Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                        new Class[]{IActivityManager.class}, hook);
                Field singletonField = ActivityManager.class.getDeclaredField("IActivityManagerSingleton");
                singletonField.setAccessible(true);
                Field instanceField = Singleton.class.getDeclaredField("mInstance");
                instanceField.setAccessible(true);
                instanceField.set(singletonField.get(null), proxy);
            }
        } catch (Throwable t) {
            Log.e(TAG, "activity manager hook failed", t);
        }
        try {
            Object pm = ActivityThread.getPackageManager();
            if (pm != null && !isProxiedBy(pm, MiraPackageManagerProxy.class)) {
                PackageManagerProxyHook hook = new PackageManagerProxyHook();
                hook.setTarget(pm);
                hook.setEnable(true);
                Object proxy = Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                        new Class[]{IPackageManager.class}, hook);
                Field sPackageManager = ActivityThread.class.getDeclaredField("sPackageManager");
                sPackageManager.setAccessible(true);
                sPackageManager.set(null, proxy);
                PackageManager appPm = context == null ? null : context.getPackageManager();
                if (appPm != null) {
                    Field mPM = appPm.getClass().getDeclaredField("mPM");
                    mPM.setAccessible(true);
                    mPM.set(appPm, proxy);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "package manager hook failed", t);
        }
    }

    private static boolean isProxiedBy(Object object, Class<?> handlerClass) {
        return Proxy.isProxyClass(object.getClass()) && handlerClass.isInstance(Proxy.getInvocationHandler(object));
    }
}
