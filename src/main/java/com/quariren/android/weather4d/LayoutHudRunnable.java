/*
 * Wraps a call to the main activity's HUD layout in a Runnable so it can be posted.
 */
package com.quariren.android.weather4d;

final class LayoutHudRunnable implements Runnable {
	final MainActivity activity;

	LayoutHudRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.layoutHud();
	}
}
