package com.quariren.android.weather4d;

import android.view.View;

/** The Class ModeZeroClickListener. */
final class ModeZeroClickListener implements View.OnClickListener
{
  
  /** The activity. */
  final MainActivity activity;
  
  /**
   * Instantiates a new mode zero click listener.
   *
   * @param mainActivity the main activity
   */
  ModeZeroClickListener(MainActivity mainActivity)
  {
    activity = mainActivity;
  }

  /* (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  public final void onClick(View p1)
  {
    activity.showModelMenu(0, p1);
  }
}
