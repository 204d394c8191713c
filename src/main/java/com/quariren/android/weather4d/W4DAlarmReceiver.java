/*
 * Handles an alarm broadcast by asking DownloaderService to start W4DDownloaderService if a
 * download is still required; a NameNotFoundException is only printed.
 */
package com.quariren.android.weather4d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class W4DAlarmReceiver extends BroadcastReceiver {
   
   @Override
   public void onReceive(Context context, Intent intent) {

      try {
          DownloaderService.startDownloadServiceIfRequired(context, intent, W4DDownloaderService.class);
      } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
      }
   }
}
