/*
 * Shows an alert saying there is no internet connection, using the downloader's activity as the
 * context and as the source of the title, message and cancel label.
 */
package com.quariren.android.weather4d;

import android.app.AlertDialog;

final class NetworkErrorDialogTask implements Runnable {
   final GribDownloader owner;

   NetworkErrorDialogTask(GribDownloader downloader) {
      this.owner = downloader;
   }

   /**
    * Needs the UI thread, because showing a dialog creates a window.
    */
   @Override
   public final void run() {
      (new AlertDialog.Builder(this.owner.activity))
         .setTitle(this.owner.activity.getResources().getString(R.string.network_error))
         .setMessage(this.owner.activity.getResources().getString(R.string.no_internet))
         .setNegativeButton(this.owner.activity.getResources().getString(R.string.cancel), new NetworkErrorDialogListener(this))
         .show();
   }
}
