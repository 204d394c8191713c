package com.quariren.android.weather4d;

import android.view.View;

/** The Class SecondModelMenuClickListener. */
final class SecondModelMenuClickListener implements View.OnClickListener
{
  
  /** The activity. */
  final MainActivity activity;
  
  /**
   * Instantiates a new second model menu click listener.
   *
   * @param mainActivity the main activity
   */
  SecondModelMenuClickListener(MainActivity mainActivity)
  {
    activity = mainActivity;
  }

  /* (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  public final void onClick(View view)
  {
    activity.showModelMenu(1, view);
  }
}
