/*
 * Shows, on the UI thread, the single place found by GeocodeThread's network fallback. It adds a
 * titled marker at the given coordinates, centres the camera there, opens the marker's info
 * window, copies the name to the place field and enables the action item. Unlike
 * GeocodeResultsRunnable, it does not clear the map first.
 */
package com.quariren.android.weather4d;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

final class LocationFoundRunnable implements Runnable {
	final GeocodeThread geocodeThread;
	private final Double latitude;
	private final Double longitude;
	private final String placeName;
	
	LocationFoundRunnable(GeocodeThread geocodeThread, Double lat, Double lon, String name)
	{
		this.geocodeThread = geocodeThread;
		latitude = lat;
		longitude = lon;
		placeName = name;
	}

	public final void run() {
		MarkerOptions markerOpts = new MarkerOptions();
		LatLng address_position = new LatLng(latitude, longitude);
		markerOpts.position(address_position);
		markerOpts.title(placeName);
		markerOpts.draggable();
		com.google.android.gms.maps.model.Marker marker = geocodeThread.placeFinder.map.addMarker(markerOpts);
		geocodeThread.placeFinder.map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(address_position));
		marker.showInfoWindow();
		geocodeThread.placeFinder.placeField.setText(marker.getTitle());
		geocodeThread.placeFinder.actionItem.setEnabled(true);
		if(geocodeThread.placeFinder.zone != null)
		{
			// The outline closes the zone rectangle by visiting (latMin, lonMin), (latMax,
			// lonMin), (latMax, lonMax), (latMin, lonMax) and back to the start, with a width of 2
			// times placeFinder.density.
			geocodeThread.placeFinder.map.addPolyline(new PolylineOptions()
            .add(new LatLng(geocodeThread.placeFinder.zone.latMin, geocodeThread.placeFinder.zone.lonMin), new LatLng(geocodeThread.placeFinder.zone.latMax, geocodeThread.placeFinder.zone.lonMin), new LatLng(geocodeThread.placeFinder.zone.latMax, geocodeThread.placeFinder.zone.lonMax), new LatLng(geocodeThread.placeFinder.zone.latMin, geocodeThread.placeFinder.zone.lonMax), new LatLng(geocodeThread.placeFinder.zone.latMin, geocodeThread.placeFinder.zone.lonMin))
            .geodesic().width(2*geocodeThread.placeFinder.density));
		}
		// The selection is built from the marker rather than the raw arguments, and zone must be
		// non-null here because Location is created as an inner instance of it.
		Zone.Location selected_location = geocodeThread.placeFinder.zone.new Location();
		selected_location.name = marker.getTitle();
		selected_location.latitude = marker.getPosition().latitude;
		selected_location.longitude = marker.getPosition().longitude;
		geocodeThread.placeFinder.location = selected_location;
	}

}
