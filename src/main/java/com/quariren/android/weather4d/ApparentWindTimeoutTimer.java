package com.quariren.android.weather4d;

import android.os.CountDownTimer;

/**
 * Timer task called when no apparent wind update is received
 */
final class ApparentWindTimeoutTimer extends CountDownTimer {
	
	/** Parent service */
	final NMEA183Service service;

    /**
     * Constructor
     *
     * @param service
     */
    ApparentWindTimeoutTimer(NMEA183Service service) {
        // mwvTimer is reset only by apparent-wind MWV sentences in WindUpdateRunnable. True wind
        // does not keep it alive.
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
		if(MainActivity.gribView != null){
			// -9999.0 marks apparent wind lost. The restart below repeats this every 10 s while no
			// apparent wind arrives.
			MainActivity.gribView.setApparentWind(-9999.0, -9999.0);
		}
        
        // restart MWV timer
        service.mwvTimer.start();
    }
}
