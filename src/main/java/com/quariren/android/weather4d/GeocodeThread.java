/*
 * Looks up a place name for placeFinder off the UI thread and hands the outcome back to the UI
 * thread. It first asks the platform Geocoder for up to five matches inside the zone's box and
 * posts them to GeocodeResultsRunnable. If the Geocoder throws IOException, it falls back to
 * PlaceFinderActivity.fetchGeocode. It then posts LocationFoundRunnable when the first JSON result
 * lies inside the zone, or NoInternetRunnable otherwise.
 */
package com.quariren.android.weather4d;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GeocodeThread extends Thread {
	private final Context context;
	private final String query;
	final PlaceFinderActivity placeFinder;
	GeocodeThread(PlaceFinderActivity placeFinder, Context context, String query)
	{
		this.placeFinder = placeFinder;
		this.context = context;
		this.query = query;
	}
    public final void run() {
    	Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());
    	
    	try {
			double lonLeft = placeFinder.zone.lonMin;
			double lonRight = placeFinder.zone.lonMax;
			// The span is kept so a shifted western edge keeps the box width: lonMin 200 and
			// lonMax 220 give 20, so the box becomes -160 to -140.
			double lonSpan = Math.abs(lonRight - lonLeft);
			// Shift longitudes beyond 180 into the [-180, 180] range
			if (lonLeft > 180.0) {
				lonLeft -= 360.0;
				lonRight = lonLeft + lonSpan;
			}
			// An eastern edge beyond 180 alone is wrapped too, so the box crosses the 180th
			// meridian. For example, lonMin 170 and lonMax 190 become 170 to -170.
			if (lonRight > 180.0) {
				lonRight -= 360.0;
			}
			// Arguments are the lower-left latitude and longitude, then the upper-right latitude
			// and longitude.
			List<Address> results = geocoder.getFromLocationName(query, 5, 
					placeFinder.zone.latMin, lonLeft,
					placeFinder.zone.latMax, lonRight);
			placeFinder.runOnUiThread(new Thread(new GeocodeResultsRunnable(this, results)));
		} catch (IOException e) {
			// Geocoder failed, fall back to the network lookup
			boolean usedGoogleService = false;
			JSONObject geocode = null;
			try {
				String encodedQuery = URLEncoder.encode(query, "utf-8");
				geocode = PlaceFinderActivity.fetchGeocode(encodedQuery);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(geocode != null)
			{
				// Try to use the network service
				Double lon;
				try {
					// Only the first result is read: the lat and lng of its location and the
					// short_name of its first address component. A missing key throws
					// JSONException and leads to NoInternetRunnable.
					lon = ((JSONArray) geocode.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
					Double lat = ((JSONArray) geocode.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					String name = ((JSONArray) geocode.get("results")).getJSONObject(0).getJSONArray("address_components").getJSONObject(0).getString("short_name");
					LatLngBounds bounds = new LatLngBounds(new LatLng(placeFinder.zone.latMin, placeFinder.zone.lonMin), new LatLng(placeFinder.zone.latMax, placeFinder.zone.lonMax));
					if(bounds.contains(new LatLng(lat, lon)))
					{
						placeFinder.runOnUiThread(new Thread(new LocationFoundRunnable(this, lat, lon, name)));
						usedGoogleService = true;
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
			if(!usedGoogleService) placeFinder.runOnUiThread(new Thread(new NoInternetRunnable(this)));
		}
	}
    
    
}
