package com.quariren.android.weather4d;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Unlike MapMarkerClickListener this takes no zoom into account: the place field and
 * parent.location take marker.b() and the marker's position.
 */
final class PlaceMarkerSelectListener implements GoogleMap.c_2 {

    final PlaceFinderActivity parent;

    PlaceMarkerSelectListener(PlaceFinderActivity activity) {
        parent = activity;
    }

    @Override
    public final void a(Marker marker) {
        parent.placeField.setText(marker.b());
        Zone.Location location = parent.zone.new Location();
        location.name = marker.b();
        location.latitude = marker.getPosition().latitude;
        location.longitude = marker.getPosition().longitude;
        parent.location = location;
    }
}
