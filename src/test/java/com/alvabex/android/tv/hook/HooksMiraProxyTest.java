/*
 * Tests the activity manager and package manager proxies in place at app start. It reads them from
 * the platform fields that hold them and points their handlers at counting fakes. For the activity
 * manager, delegates stored by method name in MiraActivityManagerProxy.a_4 run beforeInvoke and
 * afterInvoke around the real call; the tests check call order, replaced results, skipped calls
 * and how failures are logged or passed on. For the package manager, answers are kept per package,
 * flags and user, and a failed getPackageInfo falls back to an installed plug-in's manifest.
 */
package com.alvabex.android.tv.hook;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.IActivityManager;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.bytedance.mira.helper.PluginDirHelper;
import com.bytedance.mira.hook.proxy.AbsMethodDelegate;
import com.bytedance.mira.hook.proxy.MiraActivityManagerProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The activity and package manager proxies the plug-in framework puts in place at app start (Mira.start).
 * Robolectric's ActivityManager and PackageManager don't call through them, so the tests call the
 * installed proxies themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class HooksMiraProxyTest {
    private final HooksTestSupport real = new HooksTestSupport();
    /**
     * Filled by the recording delegate in the order its hooks run.
     */
    private final List<String> order = new ArrayList<>();

    @After
    public void tearDown() {
        // Delegates are cleared after each test so none carries over into the next.
        MiraActivityManagerProxy.a_4.clear();
    }

    private static IActivityManager installedAm() {
        // The installed IActivityManager sits in the mInstance field of the platform singleton.
        Object singleton = ReflectionHelpers.getStaticField(ActivityManager.class, "IActivityManagerSingleton");
        return ReflectionHelpers.getField(singleton, "mInstance");
    }

    private static IPackageManager installedPm() {
        // sPackageManager holds the proxy that the application's PackageManager uses as mPM.
        return ReflectionHelpers.getStaticField(ActivityThread.class, "sPackageManager");
    }

    /**
     * Records each hook, lets the real call run because beforeInvoke returns null, and replaces
     * the real result with replacement.
     */
    private AbsMethodDelegate recording(final Object replacement) {
        return new AbsMethodDelegate() {
            @Override
            public Object beforeInvoke(Object receiver, Method method, Object[] args) {
                order.add("before");
                return null;
            }

            @Override
            public Object afterInvoke(Object receiver, Method method, Object[] args, Object result) {
                order.add("after " + result);
                return replacement;
            }
        };
    }

    /**
     * Matches an error entry under the proxy's tag with this exact message and an attached
     * throwable.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiraActivityManagerProxy")) {
            if (item.type == Log.ERROR && item.msg.equals(msg) && item.throwable != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void activityManagerProxyRunsBeforeRealCallAfter() throws Exception {
        IActivityManager am = installedAm();
        ActivityManagerProxyHook hook = (ActivityManagerProxyHook) Proxy.getInvocationHandler(am);
        // setTarget points the hook at the fake, so the calls below reach the counted service.
        hook.setTarget(real.service(IActivityManager.class));
        real.answers.put("getProcessLimit", 4);
        MiraActivityManagerProxy.a_4.put("getProcessLimit", recording(8));

        // The fake answers 4, afterInvoke sees 4 and returns 8, and 8 is what the caller gets.
        assertEquals(8, am.getProcessLimit());
        assertEquals(Arrays.asList("before", "after 4"), order);
        assertEquals(1, real.calls("getProcessLimit"));
    }

    @Test
    public void activityManagerFailuresAndNullPrimitiveResults() throws Exception {
        IActivityManager am = installedAm();
        ActivityManagerProxyHook hook = (ActivityManagerProxyHook) Proxy.getInvocationHandler(am);
        hook.setTarget(real.service(IActivityManager.class));
        // a failure of a method with a delegate is tolerated: logged, and the long result defaults to 0
        real.answers.put("getUidLastIdleElapsedTime", new SecurityException("denied"));
        MiraActivityManagerProxy.a_4.put("getUidLastIdleElapsedTime", new AbsMethodDelegate() {
        });
        assertEquals(0L, am.getUidLastIdleElapsedTime(1000, "com.alvabex.android.tv"));
        assertTrue(logged("invoke failed."));
        // with no delegate, or with the hook disabled, the target's own exception reaches the caller
        real.answers.put("getProcessLimit", new SecurityException("denied"));
        // Both states are tried. finally turns the hook back on so that the rest of the test runs
        // with it enabled.
        for (boolean enabled : new boolean[]{true, false}) {
            hook.setEnable(enabled);
            try {
                am.getProcessLimit();
                fail();
            } catch (SecurityException expected) {
            } finally {
                hook.setEnable(true);
            }
        }
        // a non-null beforeInvoke answer skips the real call; a failing afterInvoke is logged
        MiraActivityManagerProxy.a_4.put("isUserAMonkey", new AbsMethodDelegate() {
            @Override
            public Object beforeInvoke(Object receiver, Method method, Object[] args) {
                return true;
            }

            @Override
            public Object afterInvoke(Object receiver, Method method, Object[] args, Object result) {
                throw new IllegalStateException("after");
            }
        });
        // beforeInvoke answers true, so the fake is never called and the exception from
        // afterInvoke is only logged.
        assertTrue(am.isUserAMonkey());
        assertEquals(0, real.calls("isUserAMonkey"));
        assertTrue(logged(">> failed."));
    }

    @Test
    public void packageManagerProxyMemoisesAndFallsBackToPlugins() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPackageManager pm = installedPm();
        assertSame(pm, ReflectionHelpers.getField(app.getPackageManager(), "mPM"));
        // Robolectric's package service answers hasSystemFeature; the proxy keeps its first answer
        assertFalse(pm.hasSystemFeature("com.alvabex.feature.hooks", 0));
        shadowOf(app.getPackageManager()).setSystemFeature("com.alvabex.feature.hooks", true);
        // Still false after the feature is set, which shows that the first answer was kept.
        assertFalse(pm.hasSystemFeature("com.alvabex.feature.hooks", 0));
        // it can't answer getPackageInfo (a tolerated failure), so an installed plug-in's info is used
        installPlugin("com.alvabex.tv.plugin.hooks", 3);
        // versionCode 3 comes from the manifest that installPlugin wrote.
        assertEquals(3, pm.getPackageInfo("com.alvabex.tv.plugin.hooks", 0L, 0).versionCode);
        assertTrue(logged("invoke failed."));

        ((PackageManagerProxyHook) Proxy.getInvocationHandler(pm)).setTarget(real.service(IPackageManager.class));
        real.answers.put("getPackageUid", 10123);
        real.answers.put("getPackageInfo", new PackageInfo());
        // Two rounds but only one call per method: the second round is answered from what the
        // proxy kept.
        for (int i = 0; i < 2; i++) {
            assertEquals(10123, pm.getPackageUid("com.alvabex.hooks.uid", 0L, 0));
            pm.getPackageInfo("com.alvabex.hooks.info", 0L, 0);
        }
        assertEquals(1, real.calls("getPackageUid"));
        assertEquals(1, real.calls("getPackageInfo"));
        // A different flags value, 64, is a separate key, so it reaches the service again.
        pm.getPackageInfo("com.alvabex.hooks.info", 64L, 0);
        assertEquals(2, real.calls("getPackageInfo"));
    }

    @Test
    public void packageManagerFailuresAndFallbackRules() throws Exception {
        IPackageManager pm = installedPm();
        ((PackageManagerProxyHook) Proxy.getInvocationHandler(pm)).setTarget(real.service(IPackageManager.class));
        // a failed uid lookup reads 0 and is asked again; uids are kept per user
        real.answers.put("getPackageUid", new IllegalStateException("down"));
        // The failure reads as 0 and is not kept, so the next call, which answers 10200, reaches
        // the service.
        assertEquals(0, pm.getPackageUid("com.alvabex.hooks.rules", 0L, 0));
        real.answers.put("getPackageUid", 10200);
        assertEquals(10200, pm.getPackageUid("com.alvabex.hooks.rules", 0L, 0));
        real.answers.put("getPackageUid", 1010200);
        // User 10 is a separate key, so this is the third service call in total.
        assertEquals(1010200, pm.getPackageUid("com.alvabex.hooks.rules", 0L, 10));
        assertEquals(3, real.calls("getPackageUid"));
        // flag 0x1000000 skips the plug-in fallback, and a null answer is not cached
        installPlugin("com.alvabex.tv.plugin.rules", 2);
        // Both calls reach the service, giving 2 calls, and return null without using the
        // installed plug-in.
        assertNull(pm.getPackageInfo("com.alvabex.tv.plugin.rules", 0x1000000L, 0));
        assertNull(pm.getPackageInfo("com.alvabex.tv.plugin.rules", 0x1000000L, 0));
        assertEquals(2, real.calls("getPackageInfo"));
    }

    private static void installPlugin(String packageName, int version) throws Exception {
        // Writes a minimal zip at the path the plug-in helper gives for this package and version.
        // It holds only a plain-text AndroidManifest.xml with the package name and versionCode.
        File apk = new File(PluginDirHelper.getSourceFile(packageName, version));
        // The parent directories are created first, because FileOutputStream does not create them.
        apk.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                    + packageName + "\" android:versionCode=\"" + version + "\"/>").getBytes(StandardCharsets.UTF_8));
        }
    }
}
