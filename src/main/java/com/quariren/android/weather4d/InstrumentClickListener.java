/*
 * Toggles one instrument's checkbox in the config popup. The model's enabled instrument list is
 * then rebuilt from the ordered list and the per-row states, the instrument bars are refreshed and
 * zones are saved.
 */
package com.quariren.android.weather4d;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import java.util.concurrent.atomic.AtomicBoolean;

final class InstrumentClickListener implements AdapterView.OnItemClickListener {
	final InstrumentsConfigPopup activity;

	InstrumentClickListener(InstrumentsConfigPopup instrumentsConfigPopup) {
		this.activity = instrumentsConfigPopup;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		CheckBox cb = (CheckBox) view.findViewById(R.id.instrument_item_cb);
		cb.toggle();
		// Position indexes instrumentStates directly, so the list rows and the states must stay in
		// the same order.
		activity.instrumentStates.get(position).set(cb.isChecked());
		// Rebuilt from scratch so enabled instruments follow the order of instrumentsOrder; for
		// example, states true, false, true keep items 0 and 2.
		activity.model.instruments.clear();
		for (int i = 0; i < activity.model.instrumentsOrder.size(); i += 1) {
			if (activity.instrumentStates.get(i).get()) {
				activity.model.instruments.add(activity.model.instrumentsOrder
						.get(i));
			}
		}
		activity.activity.buildInstruments(0);
		// The second bar is rebuilt only when a screen configuration above 0 is active.
		if (activity.activity.screenConfig > 0) {
			activity.activity.buildInstruments(1);
		}
		Zones.save();
	}
}
