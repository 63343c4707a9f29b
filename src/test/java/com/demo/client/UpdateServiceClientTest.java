package com.demo.client;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.installer.remote.aidl.ISilentInstaller;
import com.tv.icntv.SilentInstallerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The silent-installer client against the com.tv.icntv service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceClientTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = ServiceClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void registerService(IBinder binder) {
        Intent bind = new Intent(SilentInstallerService.ACTION).setPackage(SilentInstallerService.PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(SilentInstallerService.PACKAGE, SilentInstallerService.class.getName()), binder);
    }

    @Test
    public void bindsThenAnswersTheServiceResult() throws Exception {
        registerService(new SilentInstallerService.Installer(app, app.getPackageManager()));
        File apk = new File(app.getFilesDir(), "a.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        ServiceClient client = ServiceClient.getInstance(app);

        // unbound: the first call starts binding and answers false
        assertFalse(client.installApk(apk.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.installApk(apk.getPath()));
        assertFalse(client.installApk(new File(app.getFilesDir(), "missing.apk").getPath()));

        assertFalse(client.uninstallApk("com.example.exampleapp"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.exampleapp";
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertTrue(client.uninstallApk("com.example.exampleapp"));
        assertNotNull(shadowOf(app.getPackageManager().getPackageInstaller())
                .getLastUninstalledStatusReceiver("com.example.exampleapp"));
    }

    @Test
    public void remoteExceptionDropsTheService() {
        final int[] calls = new int[1];
        registerService(new ISilentInstaller.SilentInstallerStub() {
            @Override
            public boolean installApk(String path) throws RemoteException {
                if (calls[0]++ == 0) {
                    throw new RemoteException("died");
                }
                return true;
            }

            @Override
            public boolean uninstallApk(String packageName) {
                return true;
            }
        });
        ServiceClient client = ServiceClient.getInstance(app);
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(client.installApk("/x.apk"));
        // dropped: this call rebinds and answers false without reaching the service
        assertFalse(client.installApk("/x.apk"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.installApk("/x.apk"));
        assertTrue(calls[0] == 2);
    }
}
