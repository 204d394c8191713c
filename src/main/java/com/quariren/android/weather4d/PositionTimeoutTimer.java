package com.quariren.android.weather4d;

import android.os.CountDownTimer;

/**
 * Timer task called when no position update is received
 */
final class PositionTimeoutTimer extends CountDownTimer {
	
	/** Parent service */
	final NMEA183Service service;

    /**
     * Constructor
     *
     * @param service
     */
    PositionTimeoutTimer(NMEA183Service service) {
        // This fires after 10 s without a GLL update. PositionUpdateRunnable restarts it on each
        // update.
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
        // update position with lost data
        if (MainActivity.gribView != null) {
            // -9999.0 marks the position as lost. Restarting gllTimer below repeats this every 10
            // s while no GLL arrives.
            MainActivity.gribView.setPosition(-9999.0, -9999.0);
        }
            
        // restart GLL timer
        service.gllTimer.start();
    }
}
