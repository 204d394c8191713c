package com.quariren.android.weather4d;

import net.sf.marineapi.nmea.sentence.MWVSentence;

/**
 * Update wind rose on main thread
 */
final class WindUpdateRunnable implements Runnable {

    /**
     * Parent
     */
    final NMEA183Service.SentenceListenerImpl listener;
    private final MWVSentence mwv;

    /**
     * Constructor
     *
     * @param listener
     * @param mwv
     */
    WindUpdateRunnable(NMEA183Service.SentenceListenerImpl listener, MWVSentence mwv) {
        super();
        this.listener = listener;
        this.mwv = mwv;
    }

    @Override
    public final void run() {
        if (MainActivity.gribView != null) {
            // True wind does not restart mwvTimer. Only apparent wind keeps ApparentWindTimeoutTimer from
            // marking wind as lost.
            if (mwv.isTrue()) {
                MainActivity.gribView.setTrueWind(mwv.getAngle(), mwv.getSpeed());
            } else {
                // restart MWV timer
                listener.service.mwvTimer.cancel();
                listener.service.mwvTimer.start();
                MainActivity.gribView.setApparentWind(mwv.getAngle(), mwv.getSpeed());
            }
        }
    }
}
