package com.quariren.android.weather4d;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

final class SaveSettingsRunnable implements Runnable
{
  
  /** The activity. */
  final MapsSubscriptionActivity activity;
  
  /**
   * Instantiates a new save settings runnable.
   *
   * @param mapsSubscriptionActivity the maps subscription activity
   */
  SaveSettingsRunnable(MapsSubscriptionActivity mapsSubscriptionActivity)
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
