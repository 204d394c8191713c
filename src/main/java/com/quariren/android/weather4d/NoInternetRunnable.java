/*
 * Reports on the UI thread that no place could be fetched. The camera is fitted to the zone, the
 * place field and placeFinder.location are cleared, the action item is disabled and a short
 * no_internet toast appears.
 */
package com.quariren.android.weather4d;

import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

final class NoInternetRunnable implements Runnable {
	final GeocodeThread geocodeThread;
	NoInternetRunnable(GeocodeThread geocodeThread) {
		this.geocodeThread = geocodeThread;
	}

	public final void run() {
		// The padding around the zone box is 16 times placeFinder.density, for example 32 pixels
		// at density 2.
		com.google.android.gms.maps.CameraUpdate area = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(geocodeThread.placeFinder.zone.latMin, geocodeThread.placeFinder.zone.lonMin), new LatLng(geocodeThread.placeFinder.zone.latMax, geocodeThread.placeFinder.zone.lonMax)), (int) (16 * geocodeThread.placeFinder.density));
		geocodeThread.placeFinder.map.moveCamera(area);
		geocodeThread.placeFinder.placeField.setText("");
		geocodeThread.placeFinder.location = null;
		geocodeThread.placeFinder.actionItem.setEnabled(false);
		Toast toast = Toast.makeText(geocodeThread.placeFinder, geocodeThread.placeFinder.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
		toast.show();
	}

}
