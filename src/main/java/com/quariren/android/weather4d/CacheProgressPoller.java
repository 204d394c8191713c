/*
 * OkMapsClickListener posts this once, about 100 ms after the progress dialog opens, to fill the
 * map cache for one map index.
 */
package com.quariren.android.weather4d;

import android.app.ProgressDialog;

final class CacheProgressPoller implements Runnable
{
  final OkMapsClickListener parent;
  private final int mapIndex;
  private final ProgressDialog dialog;
  CacheProgressPoller(OkMapsClickListener okMapsClickListener, int mapIndex, ProgressDialog dialog)
  {
    parent = okMapsClickListener;
    this.mapIndex = mapIndex;
    this.dialog = dialog;
  }

  public final void run()
  {
    // A return of 0 closes the dialog and clears the activity's progressDialog reference; any
    // other value leaves both as they are, and run does not post itself again.
    if (MainActivity.gribView.fillCache(mapIndex) == 0)
    {
    	dialog.dismiss();
    	parent.popup.activity.progressDialog = null;
    }
  }
}
