// Stand-in for the plug-in framework's per-method hook (com.bytedance.mira.hook.proxy.AbsMethodDelegate).
// A proxy calls beforeInvoke first (a non-null answer skips the real call), then afterInvoke with the
// result, whose answer is returned.
package com.bytedance.mira.hook.proxy;

import java.lang.reflect.Method;

public abstract class AbsMethodDelegate {
    public Object beforeInvoke(Object receiver, Method method, Object[] args) {
        return null;
    }

    public Object afterInvoke(Object receiver, Method method, Object[] args, Object result) {
        return result;
    }
}
