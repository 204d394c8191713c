/*
 * Opens the downloader's progress dialog when a model starts, records the model name and resets
 * the kilobyte count to zero until DownloadProgressTask sets the size.
 */
package com.quariren.android.weather4d;

final class ModelSelectTask implements Runnable {
   final GribDownloader.DownloadTask owner;
   private final Zone.Model model;

   ModelSelectTask(GribDownloader.DownloadTask task, Zone.Model model) {
      this.owner = task;
      this.model = model;
   }

   @Override
   public final void run() {
      this.owner.downloader.showProgressDialog();
      this.owner.downloader.pendingMessage = this.model.name;
      this.owner.downloader.pendingCount = 0;
   }
}
