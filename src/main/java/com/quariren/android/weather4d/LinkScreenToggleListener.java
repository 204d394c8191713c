package com.quariren.android.weather4d;

import android.view.View;

/** The Class LinkScreenToggleListener. */
final class LinkScreenToggleListener implements View.OnClickListener
{
  
  /** The activity. */
  final MainActivity activity;
  
  /**
   * Instantiates a new link screen toggle listener.
   *
   * @param mainActivity the main activity
   */
  LinkScreenToggleListener(MainActivity mainActivity)
  {
    activity = mainActivity;
  }

  /* (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  public final void onClick(View view)
  {
    if (activity.getSettingInt("LinkScreen") == 1)
    {
      activity.linkScreen = false;
      activity.applySetting("LinkScreen", "0");
    }
    else
    {
      activity.linkScreen = true;
      activity.applySetting("LinkScreen", "1");
    }
    activity.updateLinkIcon();
  }
}
