/*
 * Opens the instruments configuration for the first panel. It shows a dialog when the panel shows
 * navigation data (index -1), or else a popup for the current zone's selected model, anchored on
 * the first instrument bar.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class ModelSelectClickListener implements View.OnClickListener {
	final MainActivity activity;

	ModelSelectClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.gribIndices[0] == -1) {
			new InstrumentsConfigDialog(activity, 0)
					.show(activity.instrumentsBars[0]);
		} else {
			new InstrumentsConfigPopup(activity,
					MainActivity.currentZone.models
							.get(activity.gribIndices[0]), 0)
					.show(activity.instrumentsBars[0]);
		}
	}
}
