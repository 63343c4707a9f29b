/*
 * Tests the binder hooks installed in ServiceManager.sCache for the connectivity and wifi
 * services, which answer repeated network queries from a cache while qualityIpcOpt is nonzero.
 * hooked takes the proxy binder from sCache, reaches its original Binder through
 * BinderHookHandler, and attaches a counting fake from HooksTestSupport in its place, recording
 * what it replaced. tearDown restores both the sCache entries and the original interfaces. The
 * tests check that connected results reach the service once, that disconnected, null and
 * zero-interval cases always reach it, and that a service exception arrives unwrapped.
 */
package com.alvabex.android.tv.hook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.IWifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ServiceManager;

import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The binder hooks the app start puts in ServiceManager.sCache. Under Robolectric the platform managers
 * don't read sCache, so the tests call through the installed binders as the code builds them; the
 * service behind each original binder is swapped for a counting one.
 */
@RunWith(RobolectricTestRunner.class)
public class HooksBinderCacheTest {
    /**
     * Supplies the fake services: answers sets what each method returns or throws, and calls
     * reports how often a method ran.
     */
    private final HooksTestSupport real = new HooksTestSupport();
    /**
     * Keyed by descriptor, so tearDown can reattach each original binder's previous interface.
     */
    private final Map<String, Binder> saved = new HashMap<>();
    private final Map<String, IInterface> savedServices = new HashMap<>();
    /**
     * Filled by freshConnectivity before it reinstalls hooks, and put back into sCache in
     * tearDown.
     */
    private final Map<String, IBinder> savedCache = new HashMap<>();
    /**
     * A connected wifi NetworkInfo, which is the kind of result the cache may serve again.
     */
    private final NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

    @Before
    public void setUp() {
        // A nonzero interval turns caching on; the test that sets it to 0 shows caching off.
        AppSettings.getInstance().qualityIpcOpt.set(1);
    }

    @After
    public void tearDown() {
        sCache().putAll(savedCache);
        for (Map.Entry<String, Binder> e : saved.entrySet()) {
            e.getValue().attachInterface(savedServices.get(e.getKey()), e.getKey());
        }
    }

    private static Map<String, IBinder> sCache() {
        return ReflectionHelpers.getStaticField(ServiceManager.class, "sCache");
    }

    private IBinder hooked(String name, Class<? extends IInterface> type, String descriptor) {
        IBinder replaced = sCache().get(name);
        // The cached entry must be a dynamic proxy, and its handler holds the binder it wraps.
        assertTrue(Proxy.isProxyClass(replaced.getClass()));
        Binder original = (Binder) ((BinderHookHandler) Proxy.getInvocationHandler(replaced)).originalBinder;
        saved.put(descriptor, original);
        savedServices.put(descriptor, original.queryLocalInterface(descriptor));
        // The original binder now hands out the counting fake, so calls that go through the hook
        // land on the counted service.
        original.attachInterface(real.service(type), descriptor);
        return replaced;
    }

    /** Fresh handlers for a while (the ones the start installed keep what earlier tests cached). */
    private IConnectivityManager freshConnectivity() {
        // The current entries are saved first, because installHooks puts new proxies into sCache.
        savedCache.putAll(sCache());
        new ServiceHookInstaller().installHooks();
        return IConnectivityManager.Stub.asInterface(hooked(Context.CONNECTIVITY_SERVICE, IConnectivityManager.class,
                "android.net.IConnectivityManager"));
    }

    @Test
    public void repeatedQueriesWithinIpcIntervalReachServiceOnce() throws Exception {
        IBinder cmBinder = hooked(Context.CONNECTIVITY_SERVICE, IConnectivityManager.class, "android.net.IConnectivityManager");
        IConnectivityManager cm = IConnectivityManager.Stub.asInterface(cmBinder);
        IWifiManager wifi = IWifiManager.Stub.asInterface(
                hooked(Context.WIFI_SERVICE, IWifiManager.class, "android.net.wifi.IWifiManager"));
        // cm is also a proxy whose asBinder returns the hooked binder, so the interface and binder
        // layers refer to each other.
        assertTrue(Proxy.getInvocationHandler(cmBinder) instanceof ConnectivityHookHandler);
        assertTrue(Proxy.isProxyClass(cm.getClass()));
        assertSame(cmBinder, cm.asBinder());
        real.answers.put("getActiveNetworkInfo", connected);
        real.answers.put("getNetworkInfo", connected);
        real.answers.put("getNetworkCapabilities", new NetworkCapabilities());
        real.answers.put("getLinkProperties", new LinkProperties());
        real.answers.put("getConnectionInfo", ShadowWifiInfo.newInstance());
        Network network = ShadowNetwork.newInstance(77);

        // Three rounds of five queries. With caching on, each method reaches the service once
        // rather than three times.
        for (int i = 0; i < 3; i++) {
            assertSame(connected, cm.getActiveNetworkInfo());
            assertSame(connected, cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
            wifi.getConnectionInfo("com.alvabex.android.tv", null);
            cm.getNetworkCapabilities(network, "com.alvabex.android.tv", null);
            cm.getLinkProperties(network);
        }
        assertEquals(1, real.calls("getActiveNetworkInfo"));
        assertEquals(1, real.calls("getNetworkInfo"));
        assertEquals(1, real.calls("getConnectionInfo"));
        assertEquals(1, real.calls("getNetworkCapabilities"));
        assertEquals(1, real.calls("getLinkProperties"));
    }

    @Test
    public void disconnectedOrNullResultsAndZeroIntervalAreNotServedFromCache() throws Exception {
        // Fresh handlers, so nothing cached by another test can answer here.
        IConnectivityManager cm = freshConnectivity();
        real.answers.put("getActiveNetworkInfo", ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        cm.getActiveNetworkInfo();
        cm.getActiveNetworkInfo();
        // A disconnected answer is not cached, so two queries make two service calls.
        assertEquals(2, real.calls("getActiveNetworkInfo"));
        cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        assertEquals(2, real.calls("getNetworkInfo"));
        // offline there is no network to ask about; the service's null comes back
        assertNull(cm.getLinkProperties(null));

        AppSettings.getInstance().qualityIpcOpt.set(0);
        real.answers.put("getNetworkInfo", connected);
        cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // With the interval at 0, even a connected answer is fetched again, so the count goes from
        // 2 to 4.
        assertEquals(4, real.calls("getNetworkInfo"));
    }

    @Test
    public void serviceExceptionReachesCallerUnwrapped() throws Exception {
        IConnectivityManager cm = freshConnectivity();
        // The fake throws a throwable put into answers. The caller must catch the same
        // SecurityException type with the same message.
        real.answers.put("getActiveNetwork", new SecurityException("no ACCESS_NETWORK_STATE"));
        try {
            cm.getActiveNetwork();
            fail();
        } catch (SecurityException expected) {
            assertEquals("no ACCESS_NETWORK_STATE", expected.getMessage());
        }
    }
}
