package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Google Maps PolylineOptions (play-services-maps, not served by Maven Central),
 * with the builder calls the callers make: add(LatLng...), width in pixels, and geodesic, whose
 * argument the callers do not pass (it changes nothing in this stand-in).
 */
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<LatLng>();
    float width = 10f;

    public PolylineOptions() {
    }

    public PolylineOptions add(LatLng... latlngs) {
        points.addAll(Arrays.asList(latlngs));
        return this;
    }

    /** Line width in pixels. */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions geodesic() {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }
}
