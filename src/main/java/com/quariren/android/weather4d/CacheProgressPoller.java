package com.quariren.android.weather4d;

import android.app.ProgressDialog;

final class CacheProgressPoller implements Runnable
{
  final OkMapsClickListener parent;
  private final int mapIndex;
  private final ProgressDialog dialog;
  CacheProgressPoller(OkMapsClickListener p1, int mapIndex2, ProgressDialog prgDialog)
  {
    parent = p1;
    mapIndex = mapIndex2;
    dialog = prgDialog;
  }

  public final void run()
  {
    if (MainActivity.gribView.fillCache(mapIndex) == 0)
    {
    	dialog.dismiss();
    	parent.popup.activity.progressDialog = null;
    }
  }
}
