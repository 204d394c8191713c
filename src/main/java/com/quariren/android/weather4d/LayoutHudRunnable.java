package com.quariren.android.weather4d;

/**
 * Lays out the HUD again when posted.
 */
final class LayoutHudRunnable implements Runnable {
	final MainActivity activity;

	LayoutHudRunnable(MainActivity main_activity) {
		this.activity = main_activity;
	}

	@Override
	public final void run() {
		activity.layoutHud();
	}
}
