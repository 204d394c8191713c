package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Google Maps PolylineOptions (play-services-maps, not served by Maven Central),
 * with the builder calls under the names the callers spell: add(LatLng...), a(float) for the
 * width in pixels, and b(), a no-argument switch whose argument was folded away in the callers'
 * build (it changes nothing in this stand-in).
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
    public PolylineOptions a(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions b() {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }
}
