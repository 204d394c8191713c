/*
 * Runs on the UI thread with the addresses found by GeocodeThread and puts them on placeFinder's
 * map. The map is cleared. Each address with coordinates, a feature name and a position inside the
 * zone then gets a marker. The first such address also moves the camera, fills the place field,
 * enables the action item, draws the zone outline and becomes placeFinder.location. If the list is
 * null or no address passes, NoLocationsRunnable reports that instead.
 */
package com.quariren.android.weather4d;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

final class GeocodeResultsRunnable implements Runnable {
	private final List addresses;
	final GeocodeThread geocodeThread;
	GeocodeResultsRunnable(GeocodeThread geocodeThread, List results) {
		this.geocodeThread = geocodeThread;
		this.addresses = results;
	}
	public final void run() {
		boolean firstPlace = true;
		if(addresses != null)
		{
			// Clearing drops the markers and outline of any earlier search, which is why the
			// outline is drawn again below.
			geocodeThread.placeFinder.map.clear();
			for(Object thisAddress : addresses)
			{
				Address address = (Address) thisAddress;
				if(!address.hasLatitude() || !address.hasLongitude() || address.getFeatureName() == null) continue;
				double lat = address.getLatitude();
				double lon = address.getLongitude();
				LatLngBounds bounds = new LatLngBounds(new LatLng(geocodeThread.placeFinder.zone.latMin, geocodeThread.placeFinder.zone.lonMin), new LatLng(geocodeThread.placeFinder.zone.latMax, geocodeThread.placeFinder.zone.lonMax));
				// Addresses outside the zone rectangle get no marker, so only places in the zone
				// can be chosen.
				if(!bounds.contains(new LatLng(lat, lon))) continue;
				MarkerOptions markerOpts = new MarkerOptions();
				LatLng address_position = new LatLng(address.getLatitude(), address.getLongitude());
				markerOpts.position(address_position);
				markerOpts.title(address.getFeatureName());
				markerOpts.draggable();
				com.google.android.gms.maps.model.Marker marker = geocodeThread.placeFinder.map.addMarker(markerOpts);
				// firstPlace becomes false here, so later addresses only add markers, and it is
				// still true after the loop only when nothing was placed.
				if(firstPlace)
				{
					geocodeThread.placeFinder.map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(address_position));
					marker.showInfoWindow();
					geocodeThread.placeFinder.placeField.setText(marker.getTitle());
					geocodeThread.placeFinder.actionItem.setEnabled(true);
					firstPlace = false;
					if(geocodeThread.placeFinder.zone != null)
					{
						geocodeThread.placeFinder.map.addPolyline(new PolylineOptions()
			            .add(new LatLng(geocodeThread.placeFinder.zone.latMin, geocodeThread.placeFinder.zone.lonMin), new LatLng(geocodeThread.placeFinder.zone.latMax, geocodeThread.placeFinder.zone.lonMin), new LatLng(geocodeThread.placeFinder.zone.latMax, geocodeThread.placeFinder.zone.lonMax), new LatLng(geocodeThread.placeFinder.zone.latMin, geocodeThread.placeFinder.zone.lonMax), new LatLng(geocodeThread.placeFinder.zone.latMin, geocodeThread.placeFinder.zone.lonMin))
			            .geodesic().width(2*geocodeThread.placeFinder.density));
					}
					Zone.Location selected_location = geocodeThread.placeFinder.zone.new Location();
					selected_location.name = marker.getTitle();
					selected_location.latitude = marker.getPosition().latitude;
					selected_location.longitude = marker.getPosition().longitude;
					geocodeThread.placeFinder.location = selected_location;
				}
			}
			// The Thread is never started; passed as a Runnable, its run() calls the wrapped
			// runnable on the UI thread.
			geocodeThread.placeFinder.runOnUiThread(new Thread(new HideKeyboardRunnable(this)));
		}
		if(firstPlace)
		{
			geocodeThread.placeFinder.runOnUiThread(new Thread(new NoLocationsRunnable(this)));
		}
	}
}
