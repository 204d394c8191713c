package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Marker (play-services-maps, not served by Maven Central): getPosition
 * reads the position, setPosition moves the marker, getTitle is its title and showInfoWindow opens
 * its info window. GoogleMap creates it from a MarkerOptions.
 */
public final class Marker {
    private LatLng position;
    private final String title;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Moves the marker. */
    public void setPosition(LatLng latlng) {
        position = latlng;
    }

    /** The title. */
    public String getTitle() {
        return title;
    }

    /** Opens the info window (the title) of this marker. */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    /** True while the info window is open; GoogleMap closes it when another marker opens its own. */
    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
