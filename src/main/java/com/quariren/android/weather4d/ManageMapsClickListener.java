/*
 * Opens the map subscription screen with startActivityForResult under MANAGE_MAPS_REQUEST, so its
 * result returns to MainActivity with that code; large tablets get the dialog-styled activity,
 * other devices the full one.
 */
package com.quariren.android.weather4d;

import android.content.Intent;
import android.view.View;

final class ManageMapsClickListener implements View.OnClickListener
{
  final MapsPopup popup;
  private final MainActivity activity;
  
  ManageMapsClickListener(MapsPopup popup, MainActivity activity)
  {
    this.popup = popup;
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    Intent intent;
    if (AppUtils.isBigTablet(activity))
    {
      intent = new Intent(activity, MapsSubscriptionActivityDialog.class);
      activity.startActivityForResult(intent, MainActivity.MANAGE_MAPS_REQUEST);
    }
    else
    {
      intent = new Intent(activity, MapsSubscriptionActivity.class);
      activity.startActivityForResult(intent, MainActivity.MANAGE_MAPS_REQUEST);
    }
  }
}
