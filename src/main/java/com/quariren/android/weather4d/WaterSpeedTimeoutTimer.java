package com.quariren.android.weather4d;

import android.os.CountDownTimer;

/**
 * Timer task called when no water speed update is received
 */
final class WaterSpeedTimeoutTimer extends CountDownTimer {
	
	/** Parent */
	final NMEA183Service service;

    /**
     * Constructor
     *
     * @param service
     */
    WaterSpeedTimeoutTimer(NMEA183Service service) {
        // WaterSpeedUpdateRunnable restarts vhwTimer on each VHW. Without one, this fires after 10
        // s.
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
			// -9999.0 marks water speed lost. The restart below repeats this every 10 s.
			MainActivity.gribView.setWaterSpeed(-9999.0);
		}
        
        // restart VHW timer
        service.vhwTimer.start();
    }
}
