package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the Google Maps MapsInitializer (play-services-maps, not served by Maven Central).
 * This stand-in needs no set-up before CameraUpdateFactory is used, so there is nothing to do.
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
