package com.quariren.android.weather4d;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import net.sf.marineapi.nmea.sentence.RMCSentence;

/**
 * Update position, speed and course on main thread
 */
final class RmcUpdateRunnable implements Runnable {

    /**
     * Parent
     */
    final NMEA183Service.SentenceListenerImpl listener;
    private final RMCSentence rmc;

    /**
     * Constructor
     *
     * @param listener
     * @param rmc
     */
    RmcUpdateRunnable(NMEA183Service.SentenceListenerImpl listener, RMCSentence rmc) {
        super();
        this.listener = listener;
        this.rmc = rmc;
    }

    @Override
    public final void run() {

        // restart RMC timer
        listener.service.rmcTimer.cancel();
        // rmcTimer is the timer RmcTimeoutTimer handles and restarts. It is reset even when
        // NMEALocation is off.
        listener.service.rmcTimer.start();

        // set position to GribView
        if (GlobalSettingsActivity.getInt("NMEALocation") == 1) {
            if (MainActivity.gribView != null) {
                // RMC speed is in knots and is converted with 1 kn = 0.514444 m/s. For example, 10
                // kn becomes about 5.14 m/s.
                MainActivity.gribView.updateGpsData(rmc.getPosition().getLatitude(), rmc.getPosition().getLongitude(),
                        rmc.getSpeed() * 0.514444444, rmc.getCourse());
            }
        }
    }
}
