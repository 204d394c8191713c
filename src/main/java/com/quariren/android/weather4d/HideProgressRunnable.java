/*
 * Runs on the UI thread to clear the maps progress flag and to hide and stop the progress bar.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class HideProgressRunnable implements Runnable {
	final MainActivity activity;

	HideProgressRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.mapsProgressActive = false;
		activity.progressBar.setVisibility(View.GONE);
		activity.progressBar.stopAnimation();
	}
}
