// Stand-in for the plug-in framework's IActivityManager proxy (com.bytedance.mira.hook.proxy.
// MiraActivityManagerProxy). The host subclasses it and does the invoke; the framework installs it over
// the platform's activity manager (see com.bytedance.mira.hook.MiraHooks). a_4 holds the method
// delegates by method name; a failed real call is tolerated for a method that has a delegate.
package com.bytedance.mira.hook.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MiraActivityManagerProxy implements InvocationHandler {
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
