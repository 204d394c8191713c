/*
 * Applies a model choice from the selection dialog to one of two panels. It sends the choice to
 * the grib view, stores the index and updates that panel's label, then rebuilds the panel's
 * instruments and schedules a layout.
 */
package com.quariren.android.weather4d;

final class ModelSelectCallback implements SelectionDialog.SelectionCallback {
	final MainActivity activity;
	private final int index;
	private final String[] names;

	ModelSelectCallback(MainActivity activity, int index,
			String[] names) {
		this.activity = activity;
		this.index = index;
		this.names = names;
	}

	// Position 0 is "Navigation Data", so model indices are shifted by one.
	@Override
	public final void onItemSelected(int position) {
		// Position 0 becomes -1, the index the click listeners treat as navigation data; for
		// example, position 3 selects names[2].
		MainActivity.gribView.queueSelectEvent(this.index, position - 1);
		activity.gribIndices[this.index] = position - 1;
		if (this.index == 0) {
			if (position > 0) {
				activity.model1Text.setText(this.names[(position - 1)]
						+ "  \u25BC");
			} else {
				activity.model1Text.setText("Navigation Data  \u25BC");
			}
		}
		if (this.index == 1) {
			if (position > 0) {
				activity.model2Text.setText(this.names[(position - 1)]
						+ "  \u25BC");
			} else {
				activity.model2Text.setText("Navigation Data  \u25BC");
			}
		}
		// Cleared so the previous model's instrument views are not reused by the rebuild.
		activity.instrumentViews[this.index] = null;
		activity.buildInstruments(this.index);
		activity.scheduleLayout();
	}
}
