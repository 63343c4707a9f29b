// Stand-in for the download SDK's download service (com.ss.android.socialbase.downloader.downloader.DownloadService),
// which the privacy hint dialog stops by class name when the user gives up: a plain service that does nothing.
package com.ss.android.socialbase.downloader.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
