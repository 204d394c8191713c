package com.quariren.android.weather4d;

import android.os.CountDownTimer;

/**
 * Timer task called when no heading update is received
 */
final class HeadingTimeoutTimer extends CountDownTimer {
	
	/** Parent service */
	final NMEA183Service service;

    /**
     * Constructor
     *
     * @param service
     */
    HeadingTimeoutTimer(NMEA183Service service) {
        // HeadingUpdateRunnable restarts hdgTimer on each heading event, and onFinish restarts
        // hdgTimer too. This is the timer that fires after 10 s without heading.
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
        // update heading with lost data
        if (MainActivity.gribView != null) {
            // -9999.0 marks heading and both extra values lost.
            MainActivity.gribView.setHeading(-9999.0, -9999.0, -9999.0);
        }
        
        // restart heading timer
        service.hdgTimer.start();
    }
}
