/*
 * Handles a tap on a map source row by moving the check to the tapped row, storing that entry's id
 * as this slot's MapType setting and closing the popup.
 */
package com.quariren.android.weather4d;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;

final class MapItemClickListener implements AdapterView.OnItemClickListener
{
  final MapsPopup popup;
  
  MapItemClickListener(MapsPopup popup)
  {
    this.popup = popup;
  }

  public final void onItemClick(AdapterView<?> adapter, View view, int position, long id)
  {
    MapsPopup.MapEntry entry = popup.adapter.getItem(position);
    RadioButton radio = (RadioButton) view.findViewById(R.id.maps_item_rb);
    if (!radio.isChecked())
    {
      if (popup.selectedRadio != null)
      {
        popup.selectedRadio.setChecked(false);
      }
      radio.setChecked(true);
    }
    // The entry id is stored, not the position: with only SHOM subscribed, SHOM sits at position 2
    // yet writes "3" under MapType plus mapIndex.
    popup.activity.applySetting("MapType" + popup.mapIndex, "" + entry.id);
    popup.dismiss();
  }
}
