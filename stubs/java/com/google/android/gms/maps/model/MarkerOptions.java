package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps MarkerOptions (play-services-maps, not served by Maven Central),
 * with the builder calls the callers make: position, title, and draggable, whose argument the
 * callers do not pass (it changes nothing in this stand-in).
 */
public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latlng) {
        position = latlng;
        return this;
    }

    /** Title shown in the marker's info window. */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable() {
        return this;
    }
}
