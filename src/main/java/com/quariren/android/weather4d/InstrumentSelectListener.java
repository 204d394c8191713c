/*
 * Toggles which instrument drives a meteogram pane. For each pane index, instrumentViews holds at
 * most one selected view. Clicking the selected view again clears that entry and collapses the
 * meteogram. Clicking a different view expands the meteogram if none was selected, sets its
 * parameter, highlights the title and saves the name under "InstrumentSelected" plus the index.
 */
package com.quariren.android.weather4d;

import android.graphics.Color;
import android.view.View;

final class InstrumentSelectListener implements View.OnClickListener {
	
	final MainActivity activity;

    private final String name;
    private final int instrument_index;
    private final SimpleTextView title_view;
    
    InstrumentSelectListener(MainActivity _activity, int _instrument_index, String _name, SimpleTextView _title_view) {
		
		activity = _activity;
    	instrument_index = _instrument_index;
        name = _name;
        title_view = _title_view;
	}

	@Override
	public final void onClick(View v) {
		// The previous selection is always un-highlighted and its saved value cleared first, so
		// the toggle-off path ends with an empty saved setting.
		if (activity.instrumentViews[instrument_index] != null) {
			((SimpleTextView)activity.instrumentViews[instrument_index].findViewById(R.id.instrument_title)).setTextColor(Color.WHITE);
			activity.saveSetting("InstrumentSelected" + instrument_index,"");
		}
		if (activity.instrumentViews[instrument_index] != null && activity.instrumentViews[instrument_index] == v) {
			activity.instrumentViews[instrument_index] = null;
			activity.meteograms[instrument_index].collapse();
		} else {
			if (activity.instrumentViews[instrument_index] == null) {					
				activity.meteograms[instrument_index].expand();
			}
			activity.instrumentViews[instrument_index] = v;
        	activity.meteograms[instrument_index].setParameter(name);	
        	title_view.setTextColor(activity.getResources().getColor(R.color.holo_blue_light));
        	activity.saveSetting("InstrumentSelected" + instrument_index, name);
		}
	}        	
}
