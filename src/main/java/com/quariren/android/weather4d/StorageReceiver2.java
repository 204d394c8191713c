package com.quariren.android.weather4d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class StorageReceiver2 extends BroadcastReceiver
{
  final MapsSubscriptionActivity activity;
  
  StorageReceiver2(MapsSubscriptionActivity mapsSubscriptionActivity)
  {
    activity = mapsSubscriptionActivity;
  }

  public final void onReceive(Context p1, Intent p2)
  {
    String message = "Storage: " + p2.getData();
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
