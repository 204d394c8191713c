package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Google Maps CameraUpdateFactory (play-services-maps, not served by Maven
 * Central): the three camera moves the callers make.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Centres on the point and keeps the zoom. */
    public static CameraUpdate newLatLng(LatLng latlng) {
        return new CameraUpdate(latlng, Float.NaN, null, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng latlng, float zoom) {
        return new CameraUpdate(latlng, zoom, null, 0);
    }

    /** Centres on the box at the largest zoom that shows all of it, inside a padding in pixels. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, Float.NaN, bounds, padding);
    }
}
