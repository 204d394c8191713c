package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Marker (play-services-maps, not served by Maven Central), with the
 * members under the names the callers spell: getPosition and a() read the position, a(LatLng)
 * moves the marker, b() is its title and c() opens its info window. GoogleMap creates it from a
 * MarkerOptions.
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

    /** The position, as getPosition. */
    public LatLng a() {
        return position;
    }

    /** Moves the marker. */
    public void a(LatLng latlng) {
        position = latlng;
    }

    /** The title. */
    public String b() {
        return title;
    }

    /** Opens the info window (the title) of this marker. */
    public void c() {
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
