/*
 * Turns on keep-screen-on for the downloader's anchor view, so the display stays awake while that
 * view is shown.
 */
package com.quariren.android.weather4d;

final class KeepScreenOnTask implements Runnable {
   final GribDownloader.DownloadTask owner;

   KeepScreenOnTask(GribDownloader.DownloadTask task) {
      this.owner = task;
   }

   @Override
   public final void run() {
      this.owner.downloader.anchorView.setKeepScreenOn(true);
   }
}
