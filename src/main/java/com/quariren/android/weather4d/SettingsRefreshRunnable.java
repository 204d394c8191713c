package com.quariren.android.weather4d;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

final class SettingsRefreshRunnable implements Runnable
{
  
  /** The activity. */
  final MapsSubscriptionActivity activity;
  
  /**
   * Instantiates a new settings refresh runnable.
   *
   * @param mapsSubscriptionActivity the maps subscription activity
   */
  SettingsRefreshRunnable(MapsSubscriptionActivity mapsSubscriptionActivity)
  {
    activity = mapsSubscriptionActivity;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  public final void run()
  {
    GlobalSettingsActivity.save(activity);
  }
}
