package com.quariren.android.weather4d;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * On a map tap, hands the point to parent.marker.setPosition, then a newLatLng camera update,
 * which keeps the current zoom, to parent.map.moveCamera.
 */
final class MapClickListener implements GoogleMap.OnMapClickListener {

    final PlaceFinderActivity parent;

    MapClickListener(PlaceFinderActivity activity) {
        parent = activity;
    }

    @Override
    public final void onMapClick(LatLng latlng) {
        parent.marker.setPosition(latlng);
        CameraUpdate update = CameraUpdateFactory.newLatLng(latlng);
        parent.map.moveCamera(update);
    }
}
