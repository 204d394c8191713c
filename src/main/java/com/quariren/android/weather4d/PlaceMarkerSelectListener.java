package com.quariren.android.weather4d;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Unlike MapMarkerClickListener this takes no zoom into account: the place field and
 * parent.location take marker.getTitle() and the marker's position.
 */
final class PlaceMarkerSelectListener implements GoogleMap.OnInfoWindowClickListener {

    final PlaceFinderActivity parent;

    PlaceMarkerSelectListener(PlaceFinderActivity activity) {
        parent = activity;
    }

    @Override
    public final void onInfoWindowClick(Marker marker) {
        parent.placeField.setText(marker.getTitle());
        Zone.Location location = parent.zone.new Location();
        location.name = marker.getTitle();
        location.latitude = marker.getPosition().latitude;
        location.longitude = marker.getPosition().longitude;
        parent.location = location;
    }
}
