/*
 * Click handler for the cancel button of the download-error dialog; it keeps its creating task in
 * parent and adds no click action of its own.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class DownloadErrorDialogListener implements DialogInterface.OnClickListener {
   final DownloadErrorDialogTask parent;

   DownloadErrorDialogListener(DownloadErrorDialogTask task) {
      this.parent = task;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
