package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener
{
  
  /** The parent. */
  final OkMapsClickListener parent;
  
  /**
   * Instantiates a new empty dialog listener.
   *
   * @param p1 the p1
   */
  EmptyDialogListener(OkMapsClickListener p1)
  {
    parent = p1;
  }
  
  /* (non-Javadoc)
   * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
   */
  public final void onClick(DialogInterface p1, int p2)
  {
  }
}
