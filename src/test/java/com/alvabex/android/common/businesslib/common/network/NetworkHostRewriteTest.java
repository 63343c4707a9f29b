/*
 * Tests of NetHostUtils's URL rewriting against the app channel's hosts. Each test reloads the
 * channel config and clears the static host overrides first; tearDown clears them again and puts
 * back force_http and interceptCdnHost. Overrides set through NetHostProxyUtils are checked both
 * in the getters and in the "host_domain_info" preferences. Other tests cover CDN download URLs,
 * forced http and the channel tag added to video URLs.
 */
package com.alvabex.android.common.businesslib.common.network;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvabex.android.common.businesslib.channel.NetworkChannelConfigTest;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.util.ConfigStore;
import com.alvabex.hostcommon.proxy.utils.NetHostProxyUtils;
import com.alvabex.hostcommon.proxy.utils.NetHostProxyUtils_342;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NetworkHostRewriteTest {

    /** Forgets the stored host overrides (NetHostUtils keeps them in statics). */
    static void resetHosts() throws Exception {
        for (String kind : new String[]{"api", "img", "cdn", "webSocket"}) {
            for (String part : new String[]{"Host", "Schema"}) {
                // The field name is kind plus part, so "api" and "Host" give apiHost; a renamed
                // field makes getDeclaredField throw NoSuchFieldException.
                Field f = NetHostUtils.class.getDeclaredField(kind + part);
                f.setAccessible(true);
                // Static fields take a null receiver; with the field null, the getters return the
                // channel's default hosts, as the refused CDN override below shows.
                f.set(null, null);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Loads the channel config from the app apk so expected defaults such as
        // api.tv-partner-one.example hold in every test.
        NetworkChannelConfigTest.reload(NetworkChannelConfigTest.appApk());
        resetHosts();
    }

    @After
    public void tearDown() throws Exception {
        resetHosts();
        // Passing null for force_http undoes the true that forcedHttpSparesPassportUrls stores.
        ConfigStore.getInstance().putBoolean("force_http", null);
        // interceptCdnHost goes back to 1, the value the other tests rely on.
        AppSettings.getInstance().interceptCdnHost.set(1);
    }

    @Test
    public void apiUrlsOfKnownDomainsGoToTheApiHost() {
        // A known domain with kind 0 moves to the API host over https, keeping path and query.
        assertEquals("https://api.tv-partner-one.example/service/2/app_log/?aid=1",
                NetHostUtils.resolveUrl("http://log.apphub.example/service/2/app_log/?aid=1", 0));
        // Unknown domains come back unchanged.
        assertEquals("https://other.example/a", NetHostUtils.resolveUrl("https://other.example/a", 0));
        // image URLs keep their host outside Hebei
        assertEquals("https://img.x.example/a.jpg", NetHostUtils.resolveUrl("https://img.x.example/a.jpg", 1));
    }

    @Test
    public void storedHostOverridesAreUsedAndPersisted() {
        NetHostProxyUtils.setApiUrl("http", "127.0.0.1:9000");
        // The proxy setter writes through to the api host that NetHostProxyUtils reads back.
        assertEquals("127.0.0.1:9000", NetHostProxyUtils.getHost());
        // special paths also lose their tracking parameters
        assertEquals("http://127.0.0.1:9000/vapp/action/history/?a=1",
                NetHostUtils.resolveUrl("https://log.apphub.example/vapp/action/history/?a=1&openudid=42", 0));
        // The override is also written to the host_domain_info preferences under api_host and
        // api_schema.
        SharedPreferences sp = BaseApplication.getInst().getSharedPreferences("host_domain_info", Context.MODE_PRIVATE);
        assertEquals("127.0.0.1:9000", sp.getString("api_host", null));
        assertEquals("http", sp.getString("api_schema", null));

        NetHostProxyUtils.setWebSocketUrl("wss", "ws.local");
        assertEquals("ws.local", NetHostProxyUtils.getWebSocketHost());
        // a scheme and host that make no URI are refused
        NetHostUtils.setCdnUrl("ht tp", "cdn.local");
        // "ht tp" holds a space, so no URI forms and the getter still returns the channel's
        // default CDN host.
        assertEquals("cdn.tv-partner-one.example", NetHostProxyUtils.getCdnHost());
    }

    @Test
    public void downloadUrlsGoToTheCdnHost() {
        NetHostProxyUtils.setCdnUrl("http", "cdn.local");
        // With interceptCdnHost at 1, resolveDefaultUrl swaps in the stored CDN scheme and host.
        assertEquals("http://cdn.local/pkg/app.apk", NetHostUtils.resolveDefaultUrl("https://some.cdn.example/pkg/app.apk"));
        // resolveHostUrl with true ignores the stored override and uses the channel's default CDN
        // host over https.
        assertEquals("https://cdn.tv-partner-one.example/pkg/app.apk",
                NetHostUtils.resolveHostUrl("https://some.cdn.example/pkg/app.apk", true));
        // renameUrl replaces only the host, keeping scheme, path and query.
        assertEquals("https://b.example/x/y?z=1", NetHostProxyUtils.renameUrl("https://a.example/x/y?z=1", "b.example"));
        AppSettings.getInstance().interceptCdnHost.set(0);
        // With interceptCdnHost at 0, the URL is left as given.
        assertEquals("https://some.cdn.example/a", NetHostUtils.resolveDefaultUrl("https://some.cdn.example/a"));
    }

    @Test
    public void forcedHttpSparesPassportUrls() {
        // Forced http is off by default, so https stays.
        assertFalse(NetHostUtils.shouldUseHttp("https://a.example/x"));
        ConfigStore.getInstance().putBoolean("force_http", true);
        assertTrue(NetHostUtils.shouldUseHttp("https://a.example/x"));
        assertTrue(NetHostProxyUtils_342.isForceHttp());
        // With force_http on, a /passport/ path still gives false, and so does the empty string.
        assertFalse(NetHostUtils.shouldUseHttp("https://a.example/passport/login"));
        assertFalse(NetHostUtils.shouldUseHttp(""));
        // Forced http also applies to rewritten API URLs, giving http on the API host.
        assertEquals("http://api.tv-partner-one.example/x", NetHostUtils.resolveUrl("https://log.apphub.example/x", 0));
    }

    @Test
    public void videoUrlsGetTheChannelTag() {
        // Under /video/openapi/ the channel value tv becomes wasu-tv; the next assertion shows
        // other paths keep it.
        assertEquals("https://api.tv-partner-one.example/video/openapi/v1/?channel=wasu-tv&x=1",
                NetHostUtils.resolveUrl("https://log.apphub.example/video/openapi/v1/?channel=tv&x=1", 0));
        assertEquals("https://api.tv-partner-one.example/other/?channel=tv",
                NetHostUtils.resolveUrl("https://log.apphub.example/other/?channel=tv", 0));
    }
}
