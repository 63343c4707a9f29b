/*
 * Calls each UpdateDependImpl method that the update library uses and checks that it reaches the
 * host app. These cover event logging, fixed configuration values, the check URL, toasts, an HTTP
 * fetch from a local UpdateServer, and downloading, recording and opening an APK. setUp drops the
 * DownloadManager singleton so the next getInstance builds a fresh one, clears FileProvider's
 * cached roots, and starts the server. The server answers both the check request and the APK
 * download.
 */
package com.alvabex.android.tv.business.update;

import android.app.Application;
import android.content.Intent;

import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.common.businesslib.common.app.BaseAppInfo;
import com.alvabex.android.foundation.download.download.DownloadManager;
import com.alvabex.android.tv.R;
import com.alvabex.stubserver.LoopbackPlainHttp;
import com.alvabex.stubserver.UpdateServer;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calls the update library makes on the host through UpdateDependImpl. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDependContractTest {
    private final UpdateDependImpl depend = UpdateDependImpl.getInstance();
    private Application app;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field manager = DownloadManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        // The static instance is nulled so the next getInstance call builds a new manager instead
        // of returning an earlier test's.
        manager.set(null, null);
        // each test has its own data folder, so the provider's cached roots are dropped
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // 10001 comes back as update_version_code in the check response asserted below.
        server = new UpdateServer(10001, "1.1.0").start();
        LoopbackPlainHttp.install();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void contractCallsReachTheHost() throws Exception {
        depend.onEventV3("update_test", "key", "value");
        // Events are appended to the static sEvents list, so the newest is its last element.
        AppLogNewUtils.Event event = AppLogNewUtils.sEvents.get(AppLogNewUtils.sEvents.size() - 1);
        assertEquals("update_test", event.name);
        assertEquals("value", event.params.getString("key"));
        depend.onEventV3("update_test_json", new JSONObject().put("a", 1));
        assertEquals(1, AppLogNewUtils.sEvents.get(AppLogNewUtils.sEvents.size() - 1).params.getInt("a"));

        assertTrue(depend.getCheckChannelEnabled());
        assertFalse(depend.getUpdateVideoPauseEnabled());
        assertEquals("https://" + ChannelConfig.getApiHost() + "/check_version/v6/", depend.getUrl());
        assertTrue(depend.isMw());
        assertEquals("local", depend.getChannel());
        assertEquals("com.alvabex.android.tv", depend.getPackageName());
        assertEquals(10000, depend.getUpdateVersionCode());
        assertEquals(BaseAppInfo.getInstance().getLastVersion(), depend.getLastVersion());
        assertSame(BaseAppInfo.getInstance(), depend.getRefreshListener());
        assertEquals(UpdateActivity.class.getName(), depend.getUpdateActivityIntent(app).getComponent().getClassName());
        assertEquals(R.drawable.tabs_icon_launcher, depend.getLogoRes());
        assertNotNull(app.getDrawable(depend.getLogoRes()));
        assertEquals(14, depend.checkApiException(app, new SocketTimeoutException()));
        assertTrue(depend.isNetworkOn());

        depend.toast(app, "hello");
        assertNotNull(ShadowToast.getLatestToast());

        String checkUrl = "https://" + server.hostAndPort() + UpdateServer.CHECK_PATH;
        // Fetched from the check path of the local server; the JSON data object carries the
        // version code that was given to the UpdateServer constructor.
        assertEquals(10001, new JSONObject(depend.getResp(checkUrl)).getJSONObject("data").getInt("update_version_code"));
        // download links are moved to the CDN host
        assertTrue(depend.interceptDownloadUrl("http://other.example/a.apk").contains(ChannelConfig.getCdnHost()));
    }

    @Test
    public void finishedDownloadIsRecordedAndOpened() throws Exception {
        String url = "http://" + server.hostAndPort() + UpdateServer.APK_PATH;
        String path = new File(app.getFilesDir(), "update/contract.apk").getPath();
        assertFalse(depend.isBindAppDownloadSuccess(app, path));
        // Starts the download to path and must return a positive value; completion is polled
        // below.
        assertTrue(depend.downloadUrlLink(url, path, app, false, false, false, false, null) > 0);
        // Polls up to 750 times at 20 ms, about 15 s, until the download is recorded as
        // successful.
        for (int i = 0; i < 750 && !depend.isBindAppDownloadSuccess(app, path); i++) {
            Thread.sleep(20);
        }
        assertTrue(depend.isBindAppDownloadSuccess(app, url));
        // Opens the download with an ACTION_VIEW activity started from the application context,
        // which Android allows only with FLAG_ACTIVITY_NEW_TASK, as checked below.
        depend.handleBindAppOpen(app, path);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // a failed download (off the main thread it runs to its end) is recorded but is no success
        final String failedPath = new File(app.getFilesDir(), "update/missing.apk").getPath();
        // Requests a file the server does not provide; join waits until the download attempt has
        // ended.
        Thread worker = new Thread(() -> depend.downloadUrlLink("http://" + server.hostAndPort() + "/missing.apk",
                failedPath, app, false, false, false, false, null));
        worker.start();
        worker.join();
        // The failure still leaves a download record for its path.
        assertNotNull(DownloadManager.getInstance(app).getDownloadInfo(failedPath));
        assertFalse(depend.isBindAppDownloadSuccess(app, failedPath));

        // a finished record whose file is gone is not a success and opens nothing
        assertTrue(new File(path).delete());
        // A record marked finished is not enough on its own: the file must also exist.
        assertFalse(depend.isBindAppDownloadSuccess(app, path));
        depend.handleBindAppOpen(app, path);
        // Null because the earlier intent was already taken from the queue and no new activity
        // started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
