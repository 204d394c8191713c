package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class ClearCacheConfirmListener implements DialogInterface.OnClickListener
{
  
  /** The parent. */
  final ClearCacheClickListener parent;
  
  /**
   * Instantiates a new clear cache confirm listener.
   *
   * @param clearCacheClickListener the clear cache click listener
   */
  ClearCacheConfirmListener(ClearCacheClickListener clearCacheClickListener)
  {
    parent = clearCacheClickListener;
  }
  
  /* (non-Javadoc)
   * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
   */
  public final void onClick(DialogInterface dialog, int which)
  {
    switch (which)
    {
      case DialogInterface.BUTTON_POSITIVE:
        MainActivity.gribView.clearCache();
        break;

      case DialogInterface.BUTTON_NEGATIVE:
        break;
    }
  }
}
