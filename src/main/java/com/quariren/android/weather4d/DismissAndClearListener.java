package com.quariren.android.weather4d;

import android.content.DialogInterface;

/** The Class DismissAndClearListener. */
final class DismissAndClearListener implements DialogInterface.OnClickListener
{
  
  /** The activity. */
  final MainActivity activity;
  
  /**
   * Instantiates a new dismiss and clear listener.
   *
   * @param mainActivity the main activity
   */
  DismissAndClearListener(MainActivity mainActivity)
  {
    activity = mainActivity;
  }

  /* (non-Javadoc)
   * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
   */
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    // Clear the current file name
    MainActivity.currentMapFile = "";
  }
}
