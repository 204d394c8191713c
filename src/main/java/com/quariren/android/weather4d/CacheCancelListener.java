package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class CacheCancelListener implements DialogInterface.OnClickListener
{
  final OkMapsClickListener parent;
  
  CacheCancelListener(OkMapsClickListener p1)
  {
    parent = p1;
  }

  public final void onClick(DialogInterface p1, int p2)
  {
    parent.popup.activity.downloadDone = true;
  }
}
