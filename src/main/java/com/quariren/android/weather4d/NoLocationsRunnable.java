/*
 * Reports on the UI thread that the Geocoder gave no usable place in the zone. It draws the zone
 * outline, fits the camera to the zone, clears the text and selection, disables the action item
 * and shows a no_locations_found toast. It reaches placeFinder through the GeocodeResultsRunnable
 * that posted it.
 */
package com.quariren.android.weather4d;

import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

final class NoLocationsRunnable implements Runnable {
	final GeocodeResultsRunnable resultsRunnable;
	NoLocationsRunnable(GeocodeResultsRunnable results)
	{
		this.resultsRunnable = results;		
	}
	public final void run() {
		// The outline is drawn here because GeocodeResultsRunnable clears the map before looking
		// at the addresses and, with no accepted address, draws none.
		if(resultsRunnable.geocodeThread.placeFinder.zone != null)
		{
			resultsRunnable.geocodeThread.placeFinder.map.addPolyline(new PolylineOptions()
            .add(new LatLng(resultsRunnable.geocodeThread.placeFinder.zone.latMin, resultsRunnable.geocodeThread.placeFinder.zone.lonMin), new LatLng(resultsRunnable.geocodeThread.placeFinder.zone.latMax, resultsRunnable.geocodeThread.placeFinder.zone.lonMin), new LatLng(resultsRunnable.geocodeThread.placeFinder.zone.latMax, resultsRunnable.geocodeThread.placeFinder.zone.lonMax), new LatLng(resultsRunnable.geocodeThread.placeFinder.zone.latMin, resultsRunnable.geocodeThread.placeFinder.zone.lonMax), new LatLng(resultsRunnable.geocodeThread.placeFinder.zone.latMin, resultsRunnable.geocodeThread.placeFinder.zone.lonMin))
            .geodesic().width(2*resultsRunnable.geocodeThread.placeFinder.density));
		}
		// The camera frames the whole zone with padding of 16 times placeFinder.density.
		com.google.android.gms.maps.CameraUpdate area = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(resultsRunnable.geocodeThread.placeFinder.zone.latMin, resultsRunnable.geocodeThread.placeFinder.zone.lonMin), new LatLng(resultsRunnable.geocodeThread.placeFinder.zone.latMax, resultsRunnable.geocodeThread.placeFinder.zone.lonMax)), (int) (16 * resultsRunnable.geocodeThread.placeFinder.density));
		resultsRunnable.geocodeThread.placeFinder.map.moveCamera(area);
		resultsRunnable.geocodeThread.placeFinder.placeField.setText("");
		// Clearing location and disabling actionItem leave no selection from an earlier search
		// usable.
		resultsRunnable.geocodeThread.placeFinder.location = null;
		resultsRunnable.geocodeThread.placeFinder.actionItem.setEnabled(false);
		Toast toast = Toast.makeText(resultsRunnable.geocodeThread.placeFinder, resultsRunnable.geocodeThread.placeFinder.getResources().getString(R.string.no_locations_found), Toast.LENGTH_SHORT);
		toast.show();
	}

}
