// Stand-in for the crash SDK's crash dispatcher (com.bytedance.crash.runtime.a.e). Plain: keeps the
// beans it is given, sends nothing.
package com.bytedance.crash.runtime.a;

import com.bytedance.crash.CrashType;
import com.bytedance.crash.entity.d;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class e {
    private static final e sInstance = new e();
    private final List<d> beans = new CopyOnWriteArrayList<>();

    public static e a() {
        return sInstance;
    }

    public void a(CrashType type, d bean) {
        bean.a("crash_type", type.name());
        beans.add(bean);
    }

    public List<d> getBeans() {
        return beans;
    }
}
