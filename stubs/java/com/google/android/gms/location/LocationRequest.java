package com.google.android.gms.location;

/**
 * Stand-in for the fused location LocationRequest (play-services-location, not served by Maven
 * Central): it holds the accuracy priority that the settings choose, 100 for high accuracy or 102
 * for balanced power, for whoever requests location updates with it.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }
}
