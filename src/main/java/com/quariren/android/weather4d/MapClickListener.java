package com.quariren.android.weather4d;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * On a map tap, hands the point to parent.marker.a, then a newLatLng camera update, which keeps
 * the current zoom, to parent.map.a.
 */
final class MapClickListener implements GoogleMap.a {

    final PlaceFinderActivity parent;

    MapClickListener(PlaceFinderActivity activity) {
        parent = activity;
    }

    @Override
    public final void a(LatLng latlng) {
        parent.marker.a(latlng);
        CameraUpdate update = CameraUpdateFactory.newLatLng(latlng);
        parent.map.a(update);
    }
}
