/*
 * Reloads the activity's subscriptions, then notifies its adapter so the list redraws from the
 * reloaded data.
 */
package com.quariren.android.weather4d;

final class SubscriptionRefreshRunnable implements Runnable
{
  final MapsSubscriptionActivity activity;
  
  SubscriptionRefreshRunnable(MapsSubscriptionActivity mapsSubscriptionActivity)
  {
    activity = mapsSubscriptionActivity;
  }

  public final void run()
  {
    activity.reloadSubscriptions();
    activity.adapter.notifyDataSetChanged();
  }
}
