package com.quariren.android.weather4d;

import android.view.View;

/** The Class FirstModelMenuClickListener. */
final class FirstModelMenuClickListener implements View.OnClickListener
{
  
  /** The activity. */
  final MainActivity activity;
  
  /**
   * Instantiates a new first model menu click listener.
   *
   * @param mainActivity the main activity
   */
  FirstModelMenuClickListener(MainActivity mainActivity)
  {
    activity = mainActivity;
  }

  /* (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  public final void onClick(View view)
  {
    activity.showModelMenu(0, view);
  }
}
