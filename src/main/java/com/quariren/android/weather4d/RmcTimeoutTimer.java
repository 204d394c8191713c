package com.quariren.android.weather4d;

import android.os.CountDownTimer;

/**
 * Timer task called when no RMC update is received
 */
final class RmcTimeoutTimer extends CountDownTimer {
	
	/** Parent service */
	final NMEA183Service service;

    /**
     * Constructor
     *
     * @param service
     */
    RmcTimeoutTimer(NMEA183Service service) {
        // RmcUpdateRunnable restarts rmcTimer on each RMC, and onFinish restarts rmcTimer too.
        // This is the timer that fires after 10 s with no RMC.
        super(10000, 1000);
        this.service = service;
    }

    /**
     * @see android.os.CountDownTimer#onTick(long)
     */
    @Override
    public final void onTick(long l) {
        // void
    }

    /**
     * @see android.os.CountDownTimer#onFinish()
     */
    @Override
    public final void onFinish() {
        // update position, speed and course with lost data
        if (MainActivity.gribView != null) {
            // -9999.0 marks position, speed and course all lost.
            MainActivity.gribView.updateGpsData(-9999.0, -9999.0, -9999.0, -9999.0);
        }
            
        // restart RMC timer
        service.rmcTimer.start();

    }
}
