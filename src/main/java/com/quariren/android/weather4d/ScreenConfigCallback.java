/*
 * Applies a chosen screen configuration. It stores the choice, passes it to the grib view and,
 * when a second panel is used, reselects that panel's model. It then relabels the model headers
 * and lays out the HUD again. Labels show a model's name and run with a Z suffix, or navigation
 * data for index -1.
 */
package com.quariren.android.weather4d;

final class ScreenConfigCallback implements SelectionDialog.SelectionCallback {
	final MainActivity activity;

	ScreenConfigCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int item) {
		activity.screenConfig = item;
		MainActivity.gribView.setScreenConfiguration(item);
		if (item > 0) {
			// Any value above 0 sends the second panel's stored index again so that panel has a
			// model.
			MainActivity.gribView.queueSelectEvent(1, activity.gribIndices[1]);
		}
		// Stays empty when the first panel shows navigation data.
		String run0 = "";
		if (activity.gribIndices[0] != -1) {
			run0 = MainActivity.currentZone.models.get(activity.gribIndices[0]).run;
		}
		if (activity.screenConfig == 0) {
			if (activity.gribIndices[0] == -1) {
				activity.model1Text.setText("Navigation Data  \u25BC");
			} else {
				// For example, name M and run 12 give M 12Z followed by two spaces and the arrow.
				activity.model1Text
						.setText(MainActivity.currentZone.models
								.get(activity.gribIndices[0]).name
								+ " "
								+ run0
								+ "Z " + " \u25BC");
			}
		}
		if (activity.screenConfig == 1) {
			if (activity.gribIndices[0] == -1) {
				activity.model1Text.setText("Navigation Data  \u25BC");
			} else {
				activity.model1Text
						.setText(MainActivity.currentZone.models
								.get(activity.gribIndices[0]).name
								+ " "
								+ run0
								+ "Z " + " \u25BC");
			}
			// The second label changes only for an index inside the current zone's model list, and
			// otherwise keeps its old text.
			if ((activity.gribIndices[1] != -1)
					&& (activity.gribIndices[1] < MainActivity.currentZone.models
							.size())) {
				if (activity.gribIndices[1] == -1) {
					activity.model2Text.setText("Navigation Data  \u25BC");
				} else {
					String run1 = MainActivity.currentZone.models
							.get(activity.gribIndices[1]).run;
					activity.model2Text.setText(MainActivity.currentZone.models
							.get(activity.gribIndices[1]).name
							+ " "
							+ run1
							+ "Z " + " \u25BC");
				}
			}
		}
		activity.layoutHud();
		activity.updateModelTexts();
		activity.scheduleLayout();
	}
}
