/*
 * When a marker on the place finder map is tapped while zoom is 0, the marker's title and position
 * become the chosen place and fill the place field.
 */
package com.quariren.android.weather4d;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

final class MapMarkerClickListener implements GoogleMap.OnMarkerClickListener {

    final PlaceFinderActivity parent;

    MapMarkerClickListener(PlaceFinderActivity activity) {
        parent = activity;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        Zone.Location location;
        // Any nonzero zoom skips the selection.
        if (parent.zoom != 0)
            return false;
        parent.placeField.setText(marker.getTitle());
        location = parent.zone.new Location();
        location.name = marker.getTitle();
        location.latitude = marker.getPosition().latitude;
        location.longitude = marker.getPosition().longitude;
        parent.location = location;
        // Returning false keeps the map's default marker handling, such as showing the info
        // window.
        return false;
    }
}
