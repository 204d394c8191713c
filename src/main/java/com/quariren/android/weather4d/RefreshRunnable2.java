package com.quariren.android.weather4d;

/**
 * Wraps refreshZones so it can be posted as a Runnable.
 */
final class RefreshRunnable2 implements Runnable {
    final MainActivity activity;

    RefreshRunnable2(MainActivity _activity) {

        activity = _activity;
    }

    @Override
    public final void run() {
        activity.refreshZones();
    }
}
