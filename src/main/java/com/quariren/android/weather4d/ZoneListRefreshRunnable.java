/*
 * Wraps the activity's refreshZones so that it can be posted or scheduled as a Runnable.
 */
package com.quariren.android.weather4d;

final class ZoneListRefreshRunnable implements Runnable {
    final MainActivity activity;

    ZoneListRefreshRunnable(MainActivity _activity) {

        activity = _activity;
    }

    @Override
    public final void run() {
        activity.refreshZones();
    }
}
