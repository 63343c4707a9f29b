// Stand-in for the silent-installer service of the package com.tv.icntv (bound with the action
// com.ysten.action.silent_installex). It installs an APK through a package-installer session and
// uninstalls through the package installer of the package manager it is given, and answers true
// when the request was handed over, false when the file or package is unknown or the request fails.
package com.tv.icntv;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.installer.remote.aidl.ISilentInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SilentInstallerService extends Service {
    public static final String ACTION = "com.ysten.action.silent_installex";
    public static final String PACKAGE = "com.tv.icntv";

    @Override
    public IBinder onBind(Intent intent) {
        return new Installer(this, getPackageManager());
    }

    public static class Installer extends ISilentInstaller.SilentInstallerStub {
        private final Context context;
        private final PackageManager packageManager;

        public Installer(Context context, PackageManager packageManager) {
            this.context = context;
            this.packageManager = packageManager;
        }

        @Override
        public boolean installApk(String path) {
            File apk = path == null ? null : new File(path);
            if (apk == null || !apk.isFile()) {
                return false;
            }
            try {
                PackageInstaller installer = packageManager.getPackageInstaller();
                int sessionId = installer.createSession(
                        new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
                try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                    try (InputStream in = new FileInputStream(apk);
                         OutputStream out = session.openWrite("base.apk", 0, apk.length())) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    session.commit(statusReceiver(sessionId));
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean uninstallApk(String packageName) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                packageManager.getPackageInstaller().uninstall(packageName, statusReceiver(0));
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        private android.content.IntentSender statusReceiver(int requestCode) {
            Intent intent = new Intent(ACTION + ".STATUS").setPackage(context.getPackageName());
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE).getIntentSender();
        }
    }
}
