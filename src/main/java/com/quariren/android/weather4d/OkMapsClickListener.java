/*
 * Starts filling the map cache for one map slot when the popup's OK button is pressed. With a
 * network connection it shows a horizontal progress dialog on a 0 to 100 scale, stores it on the
 * activity, posts a CacheProgressPoller 100 ms later and closes the popup; without a connection it
 * only shows an alert whose Cancel button does nothing more.
 */
package com.quariren.android.weather4d;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

final class OkMapsClickListener implements View.OnClickListener
{
  final MapsPopup popup;
  
  private final int mapIndex;
  
  OkMapsClickListener(MapsPopup popup, int mapIndex)
  {
    this.popup = popup;
    this.mapIndex = mapIndex;
  }

  public final void onClick(View view)
  {
    if (AppUtils.isNetworkConnected(popup.activity))
    {
      ProgressDialog prgDialog = new ProgressDialog(popup.activity);
      // Back and outside touches cannot close the dialog; only the Cancel button can, and it sets
      // downloadDone through CacheCancelListener.
      prgDialog.setCancelable(false);
      prgDialog.setTitle(popup.activity.getResources().getString(
                           R.string.cache_filling));
      prgDialog.setMessage("\n");
      prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      prgDialog.setMax(100);
      prgDialog.setCancelable(false);
      prgDialog.setButton(DialogInterface.BUTTON_NEUTRAL, popup.activity
                          .getResources().getString(R.string.cancel),
                          new CacheCancelListener(this));
      // Kept on the activity so other code can reach the dialog; CacheProgressPoller sets this
      // back to null once filling returns 0.
      popup.activity.progressDialog = prgDialog;
      prgDialog.show();
      Handler handler = new Handler();
      handler.postDelayed(new CacheProgressPoller(this,
                                                  mapIndex, prgDialog), 100);
      // The popup closes about 100 ms after this call, because MapsPopup.dismiss delays the actual
      // close.
      popup.dismiss();
    }
    else
    {
      new AlertDialog.Builder(popup.activity).setTitle(
          popup.activity.getResources().getString(R.string.network_error))
                                .setMessage(
                                  popup.activity.getResources().getString(
                                    R.string.no_internet))
                                .setNegativeButton(
                                  popup.activity.getResources().getString(
                                    R.string.cancel),
                                  new EmptyDialogListener(this)).show();
    }

  }
}
