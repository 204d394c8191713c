/*
 * Resizes the popup's list view to fit its rows; MapsPopup.reload posts it 100 ms after notifying
 * the adapter.
 */
package com.quariren.android.weather4d;

final class ListRefreshRunnable implements Runnable
{
  final MapsPopup popup;
  
  ListRefreshRunnable(MapsPopup mapsPopup)
  {
    popup = mapsPopup;
  }

  public final void run()
  {
    AppUtils.setListViewHeightToContent(popup.listView);
  }
}
