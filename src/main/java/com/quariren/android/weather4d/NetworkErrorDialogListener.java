/*
 * Click handler for the cancel button of the no-internet dialog; it stores its creating task in
 * parent and adds no click action of its own.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class NetworkErrorDialogListener implements DialogInterface.OnClickListener {
   final NetworkErrorDialogTask parent;

   NetworkErrorDialogListener(NetworkErrorDialogTask task) {
      this.parent = task;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
