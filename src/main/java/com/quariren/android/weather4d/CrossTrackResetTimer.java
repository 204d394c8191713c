package com.quariren.android.weather4d;

import android.os.CountDownTimer;

/**
 * Timer task that reset cross track values
 */
final class CrossTrackResetTimer extends CountDownTimer {
	
	/** Parent service */
	final NMEA183Service service;

    /**
     * Constructor
     * @param service
     */
    CrossTrackResetTimer(NMEA183Service service) {
        // The timer runs 10 s in total. onFinish fires 10 s after start() unless it is cancelled
        // first; the 1 s ticks do nothing.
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
        // These are static fields, so the reset applies to every user of NMEA183Service.
        NMEA183Service.turnRate = 0.0;
        NMEA183Service.crossTrackSum = 0.0;	
        NMEA183Service.previousCrossTrack = 0.0;
    }
}
