/*
 * Wraps a system service's IBinder in a dynamic proxy so that calls to the service interface can
 * be intercepted. attachBinder must run first: it stores the real binder and loads the interface
 * named by getInterfaceName() along with that interface's $Stub class. When a caller asks the
 * proxy binder for queryLocalInterface, it gets a second proxy that implements the service
 * interface. That proxy forwards each call to the real interface built by Stub.asInterface,
 * passing it through invokeOriginal, which subclasses override. setReplacedBinder supplies the
 * binder that asBinder reports back.
 */
package com.alvabex.android.tv.hook;

import android.os.IBinder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class BinderHookHandler implements InvocationHandler {

    /**
     * Both class fields stay null if attachBinder's lookup throws ClassNotFoundException, because
     * that exception is swallowed.
     */
    private Class<?> interfaceClass;
    Class<?> stubClass;
    IBinder originalBinder;
    /**
     * The proxy binder that stands in for originalBinder, reported by asBinder so callers see the
     * proxy. While it is null, asBinder goes to the real interface.
     */
    IBinder replacedBinder;

    public abstract String getInterfaceName();

    /**
     * Returns this so the call can be chained after construction.
     */
    public BinderHookHandler setReplacedBinder(IBinder replacedBinder) {
        this.replacedBinder = replacedBinder;
        return this;
    }

    public void attachBinder(IBinder originBinder) {
        this.originalBinder = originBinder;

        try {
            String interfaceName = getInterfaceName();
            // The $Stub class is loaded before the interface, so if it is missing, interfaceClass
            // is not loaded either.
            stubClass = ClassLoaderHelper.forName(interfaceName + "$Stub");
            interfaceClass = ClassLoaderHelper.forName(interfaceName);

        } catch (ClassNotFoundException ignored) {}
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // Each queryLocalInterface call builds a fresh interface proxy with its own asInterface
        // result.
        if ("queryLocalInterface".equals(method.getName())) {
            return Proxy.newProxyInstance(proxy.getClass().getClassLoader(),
                    new Class[]{interfaceClass},
                    new InvocationHandler() {
                        // Resolved once per proxy, when the anonymous handler is created, by
                        // calling the static Stub.asInterface on the real binder.
                        private Object localInterface = stubClass.getDeclaredMethod("asInterface", IBinder.class)
                                .invoke(null, originalBinder); // 获取原始的 localInterface 实例

                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // 如果调用的是 asBinder 则返回替换后的 replacedBinder
                            if (replacedBinder!= null && method.getName().equals("asBinder")) {
                                return replacedBinder;
                            }
                            // 否则继续使用原始的 localInterface 实例
                            try {
                                return invokeOriginal(localInterface, method, args);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException(); // the service's own exception reaches the caller
                            }
                        }
                    });
        }

        try {
            // Other IBinder methods, such as transact, go straight to the real binder. Unwrapping
            // the exception lets the caller see the binder's own exception type.
            return method.invoke(originalBinder, args); // 如果是 Binder 的其它方法
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    /**
     * Override point for subclasses to intercept individual service methods. The default forwards
     * unchanged and lets the service's InvocationTargetException propagate; invoke unwraps it.
     */
    protected Object invokeOriginal( Object originalService,Method method, Object[] args)
            throws IllegalAccessException, InvocationTargetException {

        return method.invoke(originalService, args);
    }
}
