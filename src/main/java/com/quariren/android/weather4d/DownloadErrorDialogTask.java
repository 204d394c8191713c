/*
 * Builds and shows an alert telling the user a download failed, with the title, message and cancel
 * label read from the activity's resources.
 */
package com.quariren.android.weather4d;

import android.app.AlertDialog;

final class DownloadErrorDialogTask implements Runnable {
   final GribDownloader.DownloadTask owner;

   DownloadErrorDialogTask(GribDownloader.DownloadTask task) {
      this.owner = task;
   }

   /**
    * Needs the UI thread, since showing an AlertDialog creates a window; the owner's downloader
    * activity is the dialog's context.
    */
   @Override
   public final void run() {
      (new AlertDialog.Builder(this.owner.downloader.activity))
         .setTitle(this.owner.downloader.activity.getResources().getString(R.string.network_error))
         .setMessage(this.owner.downloader.activity.getResources().getString(R.string.download_error))
         .setNegativeButton(this.owner.downloader.activity.getResources().getString(R.string.cancel), new DownloadErrorDialogListener(this))
         .show();
   }
}
