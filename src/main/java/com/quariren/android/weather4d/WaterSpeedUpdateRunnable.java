/*
 * Runs on the handler thread for each VHW sentence. It resets the water speed timeout and, when
 * the map view exists, shows the sentence's speed in knots.
 */
package com.quariren.android.weather4d;

import net.sf.marineapi.nmea.sentence.VHWSentence;

/**
 * Update water speed on main thread
 */
final class WaterSpeedUpdateRunnable implements Runnable {

    /**
     * Parent
     */
    final NMEA183Service.SentenceListenerImpl listener;
    private final VHWSentence vhw;

    /**
     * Constructor
     *
     * @param listener
     * @param vhw
     */
    WaterSpeedUpdateRunnable(NMEA183Service.SentenceListenerImpl listener, VHWSentence vhw) {
        super();
        this.listener = listener;
        this.vhw = vhw;
    }

    @Override
    public final void run() {

        // restart VHW timer
        listener.service.vhwTimer.cancel();
        // Reset even when there is no map view, so WaterSpeedTimeoutTimer marks the speed lost
        // only after 10 s with no VHW sentence.
        listener.service.vhwTimer.start();

        if (MainActivity.gribView != null) {
            MainActivity.gribView.setWaterSpeed(vhw.getSpeedKnots());
        }
    }
}
