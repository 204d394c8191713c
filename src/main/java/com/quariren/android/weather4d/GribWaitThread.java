/*
 * Blocks on the shared grib view's monitor until it is notified, then posts the zone fragment
 * setup to the UI thread.
 */
package com.quariren.android.weather4d;

final class GribWaitThread extends Thread {
	final MainActivity activity;

	GribWaitThread(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		synchronized (MainActivity.gribView) {
			try {
				// An interrupt also ends the wait, and the setup still runs.
				MainActivity.gribView.wait();
			} catch (InterruptedException ex) {
			}
		}
		activity.runOnUiThread(new ZoneFragmentInitTask(this));
	}
}
