package com.alvabex.android.tv.hook;

import com.bytedance.mira.hook.proxy.AbsMethodDelegate;
import com.bytedance.mira.hook.proxy.MiraActivityManagerProxy;
import com.alvabex.android.tv.application.log.Logger2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity manager proxy that keeps its own enable flag and target so invoke can use them; while
 * disabled, calls go straight to the target.
 */
public class ActivityManagerProxyHook extends MiraActivityManagerProxy {
    /**
     * Maps primitive wrapper types to their corresponding primitive types.
     */
    public static final Map<Class<?>, Class<?>> wrapperToPrimitive =
            new HashMap<Class<?>, Class<?>>();

    private boolean enabled;

    private Object target;

    /**
     * Set by setTarget even for a null target, so invoke can tell "never set" from "set to null".
     */
    private boolean targetSet;

    static {
        // Lets defaultReturnValue give wrapper-typed returns such as Integer a default as well.
        wrapperToPrimitive.put(Boolean.class, Boolean.TYPE);
        wrapperToPrimitive.put(Byte.class, Byte.TYPE);
        wrapperToPrimitive.put(Character.class, Character.TYPE);
        wrapperToPrimitive.put(Short.class, Short.TYPE);
        wrapperToPrimitive.put(Integer.class, Integer.TYPE);
        wrapperToPrimitive.put(Long.class, Long.TYPE);
        wrapperToPrimitive.put(Double.class, Double.TYPE);
        wrapperToPrimitive.put(Float.class, Float.TYPE);
    }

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

    /**
     * Order: beforeInvoke, then the real call only if that gave null, then afterInvoke, which may
     * replace the result.
     */
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (!targetSet) {
            throw new IllegalStateException("setTarget must be invoked before this invoke");
        }
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }
        if (!enabled) {
            try {
                return method.invoke(target, args);
            } catch (Throwable t) {
                // Rethrows the target's own exception, unwrapped from InvocationTargetException,
                // without declaring it.
                throw sneakyThrow(t instanceof InvocationTargetException ? t.getCause() : t);
            }
        }
        Object result = null;
        AbsMethodDelegate delegate = a(method.getName());
        if (delegate != null) {
            try {
                // Delegate failures are logged and never reach the caller.
                result = delegate.beforeInvoke(target, method, args);
            } catch (Throwable t) {
                Logger2.error("MiraActivityManagerProxy", "<< failed.", t);
            }
        }

        // A non-null result from beforeInvoke skips the real call.
        if (result == null) {
            try {
                result = method.invoke(target, args);
            } catch (Throwable t) {
                // When a(method) is false the target's own exception is rethrown unwrapped;
                // otherwise it is logged and result stays null.
                if (!a(method)) {
                    throw sneakyThrow(t instanceof InvocationTargetException ? t.getCause() : t);
                }
                Logger2.error("MiraActivityManagerProxy", "invoke failed.", t);
            }
        }
        if (delegate != null) {
            try {
                result = delegate.afterInvoke(target, method, args, result);
            } catch (Throwable t) {
                Logger2.error("MiraActivityManagerProxy", ">> failed.", t);
            }
        }
        // A proxy returning null for a primitive return type throws NullPointerException on
        // unboxing, so null is replaced here.
        return defaultReturnValue(result, method);
    }

    /**
     * Returns {@code value}, or a default for the return type of {@code method} when it is null.
     */
    public static Object defaultReturnValue(Object value, Method method) {
        if (value != null) {
            return value;
        }

        Class<?> type = method.getReturnType();
        if (!type.isPrimitive()) {
            // non-primitive return type: only wrapper types get a default
            type = wrapperToPrimitive.get(type);
            if (type == null) {
                return null;
            }
        }

        // the return type is a primitive
        if (type == boolean.class) {
            return false;
        } else if (type == void.class) {
            // The proxy discards the value for void methods, so any non-null object works.
            return new Object();
        } else {
            // Every other primitive or wrapper type gets the zero of its own type.
            return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
