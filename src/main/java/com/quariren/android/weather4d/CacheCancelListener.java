/*
 * Handles the Cancel button of the cache-filling progress dialog by setting the main activity's
 * downloadDone flag, reached through the owning OkMapsClickListener and its popup.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class CacheCancelListener implements DialogInterface.OnClickListener
{
  final OkMapsClickListener parent;
  
  CacheCancelListener(OkMapsClickListener okMapsClickListener)
  {
    parent = okMapsClickListener;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    parent.popup.activity.downloadDone = true;
  }
}
