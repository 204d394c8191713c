/*
 * Opens the maps popup for the first panel, index 0, anchored on the clicked view.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class FirstSettingsClickListener implements View.OnClickListener {
	final MainActivity activity;

	FirstSettingsClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		new MapsPopup(activity, 0).show(view);
	}
}
