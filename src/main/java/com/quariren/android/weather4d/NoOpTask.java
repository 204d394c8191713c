/*
 * A Runnable whose run does nothing; it only keeps a reference to its download task.
 */
package com.quariren.android.weather4d;

final class NoOpTask implements Runnable {
   final GribDownloader.DownloadTask owner;

   NoOpTask(GribDownloader.DownloadTask task) {
      this.owner = task;
   }

   @Override
   public final void run() {
   }
}
