/*
 * On each broadcast received, shows or hides the maps subscription activity's storage row
 * according to the current count of storage volumes that StorageUtils reports.
 */
package com.quariren.android.weather4d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class CacheLocationRowReceiver extends BroadcastReceiver
{
  final MapsSubscriptionActivity activity;
  
  CacheLocationRowReceiver(MapsSubscriptionActivity mapsSubscriptionActivity)
  {
    activity = mapsSubscriptionActivity;
  }

  public final void onReceive(Context context, Intent intent)
  {
    // One volume or none hides the row; two or more show it.
    if (StorageUtils.getVolumes().size() < 2)
    {
      activity.storageView.setVisibility(View.GONE);
    }
    else
    {
      activity.storageView.setVisibility(View.VISIBLE);
    }
  }
}
