/*
 * Starts a download of the current zone into gribView with both flags false. Only the zone and the
 * third flag differ from ZoneLoadRunnable.
 */
package com.quariren.android.weather4d;

final class ZoneRefreshRunnable implements Runnable {
	
	final MainActivity activity;
    
    ZoneRefreshRunnable(MainActivity _activity) {
		
		activity = _activity;
	}

	@Override
	public final void run() {
        activity.dataLoader.startDownload(MainActivity.currentZone, MainActivity.gribView, false, false);
	}

}
