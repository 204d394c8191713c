/*
 * Makes the HUD container visible again and clears the activity's transitioning flag.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class ShowViewRunnable implements Runnable {
	final MainActivity activity;

	ShowViewRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.hudContainer.setVisibility(View.VISIBLE);
		activity.transitioning = false;
	}
}
