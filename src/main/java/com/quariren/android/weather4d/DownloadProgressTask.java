/*
 * Updates the downloader's progress dialog when a model download starts: it shows the model name,
 * a size label and a fresh bar counted in kilobytes, and it records the name and kilobyte count on
 * the downloader.
 */
package com.quariren.android.weather4d;

final class DownloadProgressTask implements Runnable {
   final GribDownloader.DownloadTask owner;
   private final Zone.Model model;
   private final int progress;

   DownloadProgressTask(GribDownloader.DownloadTask task, Zone.Model model, int size) {
      this.owner = task;
      this.model = model;
      this.progress = size;
   }

   @Override
   public final void run() {
      if (this.owner.downloader.progressDialog != null) {
         this.owner.downloader.progressDialog.setMessage("\n" + this.owner.downloader.activity.getResources().getString(R.string.downloading_model) + " " + this.model.name + "...");
         this.owner.downloader.pendingMessage = this.model.name;
         // Sizes under 1000 KB show as whole kilobytes, e.g. 512000 bytes gives 500; larger sizes
         // show megabytes with one decimal, e.g. 2048000 bytes gives 2.0.
         if (this.progress / 1024 < 1000) {
            this.owner.downloader.progressDialog.setProgressNumberFormat(this.progress / 1024 + " " + this.owner.downloader.kilobytesLabel);
         } else {
            // The format uses the default locale, so the decimal separator can be a comma.
            String formatted = String.format("%.01f", this.progress / 1.024E06F);
            this.owner.downloader.progressDialog.setProgressNumberFormat(formatted + " " + this.owner.downloader.megabytesLabel);
         }

         // The bar's maximum is in kilobytes, and it restarts at zero for each model.
         this.owner.downloader.progressDialog.setMax(this.progress / 1024);
         this.owner.downloader.progressDialog.setProgress(0);
      }

      // This is set whether or not a dialog exists, so the downloader keeps the count either way.
      this.owner.downloader.pendingCount = this.progress / 1024;
   }
}
