package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener
{
  
  /** The parent. */
  final OkMapsClickListener parent;
  
  /**
   * Instantiates a new empty dialog listener.
   *
   * @param okMapsClickListener the ok maps click listener
   */
  EmptyDialogListener(OkMapsClickListener okMapsClickListener)
  {
    parent = okMapsClickListener;
  }
  
  /* (non-Javadoc)
   * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
   */
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
