/*
 * Starts a download of the given zone into the shared gribView. Unlike the current-zone refreshes,
 * it passes true as the third flag and false as the fourth.
 */
package com.quariren.android.weather4d;

final class ZoneLoadRunnable implements Runnable {
	
	final MainActivity activity;
    private final Zone zone;
    
    ZoneLoadRunnable(MainActivity _activity, Zone _zone) {
		
		activity = _activity;
    	zone = _zone;
	}
    
	@Override
	public final void run() {
        activity.dataLoader.startDownload(zone, MainActivity.gribView, true, false);
	}	
}
