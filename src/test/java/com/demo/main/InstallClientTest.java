package com.demo.main;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import com.demo.client.ServiceClient;
import com.istv.installclient.R;
import com.tv.icntv.SilentInstallerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The install-client demo: ten workers uninstall through the silent-installer client. */
@RunWith(RobolectricTestRunner.class)
public class InstallClientTest {

    @Test
    public void tenWorkersUninstallOneAtATimeAndTheMenuAnswersSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field instance = ServiceClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        final CountDownLatch done = new CountDownLatch(10);
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger most = new AtomicInteger();
        final Set<String> uninstalled = new TreeSet<>();
        SilentInstallerService.Installer installer = new SilentInstallerService.Installer(app, app.getPackageManager()) {
            @Override
            public boolean uninstallApk(String packageName) {
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    Thread.sleep(5);
                    if (super.uninstallApk(packageName)) {
                        synchronized (uninstalled) {
                            uninstalled.add(packageName);
                        }
                    }
                    return true;
                } catch (InterruptedException e) {
                    return false;
                } finally {
                    running.decrementAndGet();
                    done.countDown();
                }
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SilentInstallerService.ACTION).setPackage(SilentInstallerService.PACKAGE),
                new ComponentName(SilentInstallerService.PACKAGE, SilentInstallerService.class.getName()), installer);
        Set<String> expected = new TreeSet<>();
        for (int i = 0; i < 10; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.exampleapp" + i;
            shadowOf(app.getPackageManager()).installPackage(info);
            expected.add(info.packageName);
        }
        // connected ahead of use, as the app does at its start on the Anhui channel
        ServiceClient.getInstance(app).connect();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        synchronized (uninstalled) {
            assertEquals(expected, uninstalled);
        }
        assertEquals(1, most.get());
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
    }
}
