/*
 * Asks for confirmation before the map cache is cleared: a click builds and shows a yes/no alert
 * over the subscription activity, and ClearCacheConfirmListener clears gribView's cache only when
 * the positive button is chosen.
 */
package com.quariren.android.weather4d;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

final class ClearCacheClickListener implements View.OnClickListener
{
  
  /** The activity. */
  final MapsSubscriptionActivity activity;
  
  /**
   * Instantiates a new clear cache click listener.
   *
   * @param mapsSubscriptionActivity the maps subscription activity
   */
  ClearCacheClickListener(MapsSubscriptionActivity mapsSubscriptionActivity)
  {
    activity = mapsSubscriptionActivity;
  }

  /* (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  public final void onClick(View view)
  {
    // One listener instance serves both buttons and tells them apart by its which argument, so No
    // just closes the alert.
    DialogInterface.OnClickListener dialogClickListener = new ClearCacheConfirmListener(this);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(activity.getResources().getString(R.string.cache_clearing));
    builder.setMessage(R.string.ask_confirmation).setPositiveButton(R.string.yes, dialogClickListener)
    .setNegativeButton(R.string.no, dialogClickListener).show();
  }
}
