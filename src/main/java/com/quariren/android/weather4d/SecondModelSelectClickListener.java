/*
 * Same as the first panel's handler but for panel 1. It shows a dialog for navigation data (index
 * -1), or else a popup for the current zone's selected model, anchored on the second instrument
 * bar.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class SecondModelSelectClickListener implements View.OnClickListener {
	final MainActivity activity;

	SecondModelSelectClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.gribIndices[1] == -1) {
			new InstrumentsConfigDialog(activity, 1)
					.show(activity.instrumentsBars[1]);
		} else {
			new InstrumentsConfigPopup(activity,
					MainActivity.currentZone.models
							.get(activity.gribIndices[1]), 1)
					.show(activity.instrumentsBars[1]);
		}
	}
}
