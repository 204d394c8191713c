package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps MarkerOptions (play-services-maps, not served by Maven Central),
 * with the builder calls under the names the callers spell: position, a(String) for the title,
 * and c(), a no-argument switch whose argument was folded away in the callers' build (it changes
 * nothing in this stand-in).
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
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions c() {
        return this;
    }
}
