/*
 * Opens the maps popup for the second panel, index 1, anchored on the clicked view.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class SecondSettingsClickListener implements View.OnClickListener {
	final MainActivity activity;

	SecondSettingsClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		new MapsPopup(activity, 1).show(view);
	}
}
