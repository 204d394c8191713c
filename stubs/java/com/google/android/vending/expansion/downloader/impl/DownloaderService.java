package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

/**
 * Stand-in for the expansion-file downloader's DownloaderService (Google's downloader library,
 * shipped as SDK sources, not on Maven Central). A plain stand-in: the subclass supplies the
 * licence public key, the salt and the alarm receiver as in the library, but the app has no
 * expansion files to fetch, so startDownloadServiceIfRequired finds nothing to download, starts
 * no service and answers 0 (no download required).
 */
public abstract class DownloaderService extends Service {
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        return 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
