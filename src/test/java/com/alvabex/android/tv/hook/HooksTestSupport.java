/*
 * Builds dynamic proxies of any interface that count every call by method name and answer with the
 * value stored under that name in answers, throwing it instead when it is a Throwable. A test
 * fills answers first, hands the proxy to the code under test, then reads the counts through
 * calls(method), which gives 0 for a method never called. Both maps are concurrent, so calls made
 * from other threads are counted too.
 */
package com.alvabex.android.tv.hook;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A counting service for the hook tests: answers by method name (a Throwable answer is thrown). */
class HooksTestSupport {
    final Map<String, Integer> calls = new ConcurrentHashMap<>();
    final Map<String, Object> answers = new ConcurrentHashMap<>();

    int calls(String method) {
        Integer n = calls.get(method);
        return n == null ? 0 : n;
    }

    <T> T service(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            // Object's own methods are answered here and never counted. equals is identity,
            // hashCode is the identity hash and toString is a fixed label, so putting the proxy in
            // a map or a log leaves the counts alone.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "fake " + type.getSimpleName();
            }
            calls.merge(method.getName(), 1, Integer::sum);
            Object answer = answers.get(method.getName());
            if (answer instanceof Throwable) {
                throw (Throwable) answer;
            }
            // A method with no stored answer returns null, so a method with a primitive return
            // type needs an answer stored before it is called.
            return answer;
        }));
    }
}
