/*
 * Turns off keep-screen-on for the downloader's anchor view, but only when the NavigationEnabled
 * setting reads zero; any other value leaves the screen awake.
 */
package com.quariren.android.weather4d;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

final class NavigationScreenOffCheckTask implements Runnable {
   final GribDownloader.DownloadTask owner;

   NavigationScreenOffCheckTask(GribDownloader.DownloadTask task) {
      this.owner = task;
   }

   @Override
   public final void run() {
      if (GlobalSettingsActivity.getInt("NavigationEnabled") == 0) {
         this.owner.downloader.anchorView.setKeepScreenOn(false);
      }
   }
}
