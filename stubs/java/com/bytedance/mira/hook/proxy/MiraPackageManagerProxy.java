// Stand-in for the plug-in framework's IPackageManager proxy (com.bytedance.mira.hook.proxy.
// MiraPackageManagerProxy). The host subclasses it, does the invoke and puts its delegates in a_4 (by
// method name); the framework installs it over the platform's package manager (see
// com.bytedance.mira.hook.MiraHooks). A failed real call is tolerated for a method that has a delegate.
package com.bytedance.mira.hook.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MiraPackageManagerProxy implements InvocationHandler {
    public static final Map<String, AbsMethodDelegate> a_4 = new ConcurrentHashMap<>();

    protected volatile Object mTarget;
    protected volatile boolean mEnable;

    public void setTarget(Object target) {
        mTarget = target;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    protected AbsMethodDelegate a(String methodName) {
        return methodName == null ? null : a_4.get(methodName);
    }

    protected boolean a(Method method) {
        return a(method.getName()) != null;
    }
}
