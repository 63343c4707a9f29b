package com.bytedance.urgent;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.stubserver.LoopbackPlainHttp;
import com.alvabex.stubserver.UrgentServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Common set-up of the urgent tests: loopback hosts and a fresh guard state per test. */
abstract class UrgentTestSupport {
    static final byte[] PATCH = "patch-bytes".getBytes();
    Application app;
    UrgentServer server;

    @Before
    public void setUpUrgent() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetGuard();
        new File(app.getFilesDir(), "startup.json").delete();
        server = new UrgentServer(7, PATCH).start();
        setStatic(ChannelConfig.class, "apiHost", server.hostAndPort());
        setStatic(ChannelConfig.class, "cdnHost", server.cdnHostAndPort());
        LoopbackPlainHttp.install();
    }

    // statics live on between tests of one sandbox, whose files dir changes per test
    static void resetGuard() throws Exception {
        setStatic(UrgentGuard.class, "filesDirPath", null);
        setStatic(UrgentGuard.class, "lastStartTime", 0L);
        setStatic(UrgentGuard.class, "disabled", false);
        setStatic(UrgentGuard.class, "disabledOne", false);
        setStatic(HostResolver.class, "interceptEnabled", true);
        UrgentGuard.failCount = 0;
        UrgentGuard.deviceId = null;
        UrgentGuard.channel = null;
        setMainHandlerCallback(null);
    }

    @After
    public void tearDownUrgent() throws Exception {
        resetGuard();
        server.shutdown();
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The callback UrgentGuard sets on ActivityThread.mH. */
    static Handler.Callback mainHandlerCallback() throws Exception {
        return (Handler.Callback) mCallback().get(mainHandler());
    }

    private static void setMainHandlerCallback(Handler.Callback cb) throws Exception {
        mCallback().set(mainHandler(), cb);
    }

    private static Field mCallback() throws Exception {
        Field f = Handler.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        return f;
    }

    private static Object mainHandler() throws Exception {
        Class<?> at = Class.forName("android.app.ActivityThread");
        Object thread = at.getDeclaredMethod("currentActivityThread").invoke(null);
        Field h = at.getDeclaredField("mH");
        h.setAccessible(true);
        return h.get(thread);
    }

    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
