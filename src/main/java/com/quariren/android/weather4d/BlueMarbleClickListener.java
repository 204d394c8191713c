package com.quariren.android.weather4d;

import android.view.View;

final class BlueMarbleClickListener implements View.OnClickListener
{
  
  /** The popup. */
  final MapsPopup popup;
  
  /**
   * Instantiates a new blue marble click listener.
   *
   * @param mapsPopup the maps popup
   */
  BlueMarbleClickListener(MapsPopup mapsPopup)
  {
    popup = mapsPopup;
  }

  /* (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  public final void onClick(View view)
  {
    if (!popup.blueMarbleRadio.isChecked())
    {
      if (popup.selectedRadio != null)
      {
        popup.selectedRadio.setChecked(false);
      }

      popup.blueMarbleRadio.setChecked(true);
    }
    popup.activity.applySetting("MapType" + popup.mapIndex, "-1");
    popup.dismiss();
  }
}
