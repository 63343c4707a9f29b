/*
 * Exposes an object, possibly from another class loader, as IVisionHandle. The constructor looks
 * up eight methods by name and parameter types on the object's own class, and isValid tells
 * whether all were found. Each interface method invokes the matching method; call failures are
 * swallowed and give null, or false for isOnline.
 */
package com.bytedance.vision;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class VisionHandleWrapper implements IVisionHandle {
    private Throwable throwable;

    private Method getContext;
    private Method getBaseDir;
    private Method getTaskLooper;
    private Method isOnline;
    private Method getParams;
    private Method reportFile;
    private Method reportData;
    private Method compressFile;

    private final Object proxy;

    /**
     * Lookups stop at the first missing method, whose exception is kept in throwable, and the
     * remaining fields stay null; a null proxy fails the first lookup the same way.
     */
    VisionHandleWrapper(Object proxy) {
        this.proxy = proxy;

        try {
            getContext = getMethod("getContext");
            getBaseDir = getMethod("getBaseDir", String.class);
            getTaskLooper = getMethod("getTaskLooper");
            isOnline = getMethod("isOnline");
            getParams = getMethod("getParams", String.class);
            reportFile = getMethod("reportFile", String.class, File.class);
            reportData = getMethod("reportData", StackTraceElement[].class, String.class, HashMap.class);
            compressFile = getMethod("compressFile", File.class, File[].class);

        } catch (Throwable t) {
            this.throwable = t;
        }
    }

    /**
     * If this is false, calls through a null method are caught in invoke and give null.
     */
    boolean isValid() {
        return proxy != null
                && getContext != null
                && getBaseDir != null
                && getTaskLooper != null
                && isOnline != null
                && getParams != null
                && reportFile != null
                && reportData != null
                && compressFile != null
                && throwable == null;
    }

    Throwable getThrowable() {
        return throwable;
    }

    @Override
    public Context getContext() {
        return (Context) invoke(getContext);
    }

    @Override
    public File getBaseDir(String key) {
        return (File) invoke(getBaseDir, key);
    }

    @Override
    public Looper getTaskLooper() {
        return (Looper) invoke(getTaskLooper);
    }

    @Override
    public boolean isOnline() {
        Object object = invoke(isOnline);
        return object != null && (boolean) object;
    }

    @Override
    public Map<String, Object> getParams(String pluginKey) {
        // The result is cast without a check, so a map of other types fails only where its values
        // are read.
        return (Map<String, Object>) invoke(getParams, pluginKey);
    }

    @Override
    public void reportFile(String name, File file) {
        invoke(reportFile, name, file);
    }

    @Override
    public void reportData(StackTraceElement[] stackTrace, String name, HashMap<String, String> params) {
        invoke(reportData, stackTrace, name, params);
    }

    @Override
    public void compressFile(File zip, File... files) {
        // files is passed as one array argument, matching the File[] parameter looked up for
        // compressFile.
        invoke(compressFile, zip, files);
    }

    private Object invoke(Method method, Object... args) {
        try {
            return method.invoke(proxy, args);
        } catch (Throwable t) {
            // ignore
        }
        return null;
    }

    /**
     * getDeclaredMethod sees only methods declared on the proxy's class itself, not inherited
     * ones.
     */
    private Method getMethod(String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        final Method method = proxy.getClass().getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method;
    }
}
