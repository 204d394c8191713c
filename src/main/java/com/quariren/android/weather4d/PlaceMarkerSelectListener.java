package com.quariren.android.weather4d;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Unlike MapMarkerClickListener this takes no zoom into account: the place field and
 * parent.location take marker.getTitle() and the marker's position.
 */
final class PlaceMarkerSelectListener implements GoogleMap.OnInfoWindowClickListener {

    final PlaceFinderActivity parent;

    PlaceMarkerSelectListener(PlaceFinderActivity placefinderactivity) {
        parent = placefinderactivity;
    }

    @Override
    public final void onInfoWindowClick(Marker marker) {
        parent.placeField.setText(marker.getTitle());
        Zone.Location _waypoint = parent.zone.new Location();
        _waypoint.name = marker.getTitle();
        _waypoint.latitude =  (marker.getPosition().latitude);
        _waypoint.longitude = marker.getPosition().longitude;
        parent.location = _waypoint;
    }
}
