/*
 * Runs on the handler thread for each GLL sentence. It resets the position timeout and, when the
 * NMEALocation setting is 1 and the map view exists, moves the view's position to the sentence's
 * coordinates.
 */
package com.quariren.android.weather4d;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import net.sf.marineapi.nmea.sentence.GLLSentence;

/**
 * Update position on main thread
 */
final class PositionUpdateRunnable implements Runnable {

    /**
     * Parent
     */
    final NMEA183Service.SentenceListenerImpl listener;
    private final GLLSentence gll;

    /**
     * Constructor
     *
     * @param listener
     * @param gll
     */
    PositionUpdateRunnable(NMEA183Service.SentenceListenerImpl listener, GLLSentence gll) {
        super();
        this.listener = listener;
        this.gll = gll;
    }

    @Override
    public final void run() {

        // restart GLL timer
        listener.service.gllTimer.cancel();
        // Restarted even when NMEALocation is off, so PositionTimeoutTimer does not mark the
        // position lost while GLL sentences keep arriving.
        listener.service.gllTimer.start();

        // set position to GribView
        if (GlobalSettingsActivity.getInt("NMEALocation") == 1) {
            if (MainActivity.gribView != null) {
                MainActivity.gribView.setPosition(gll.getPosition().getLatitude(), gll.getPosition().getLongitude());
            }
        }
    }
}
