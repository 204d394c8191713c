/*
 * Handles drag-and-drop reordering in the instruments popup. It moves both the adapter item and
 * its checked state, then recomputes the enabled instruments, refreshes the bars and saves zones.
 */
package com.quariren.android.weather4d;

import com.mobeta.android.dslv.DragSortListView;

import java.util.concurrent.atomic.AtomicBoolean;

final class InstrumentDropListener implements DragSortListView.DropListener {
	final InstrumentsConfigPopup activity;

	InstrumentDropListener(InstrumentsConfigPopup instrumentsConfigPopup) {
		activity = instrumentsConfigPopup;
	}

	@Override
	public final void drop(int from, int to) {
		if (from != to) {
			final String item = activity.adapter.getItem(from);
			activity.adapter.remove(item);
			activity.adapter.insert(item, to);
			// The state object moves with its row so checked flags follow the dragged item; for
			// example, moving 0 to 2 in a, b, c gives b, c, a.
			final AtomicBoolean tb = activity.instrumentStates.get(from);
			activity.instrumentStates.remove(from);
			activity.instrumentStates.add(to, tb);
			// Same rebuild as on a click: walk instrumentsOrder by index and keep each entry whose
			// state is set.
			activity.model.instruments.clear();
			for (int i = 0; i < activity.model.instrumentsOrder.size(); i += 1) {
				if (activity.instrumentStates.get(i).get()) {
					activity.model.instruments.add(activity.model.instrumentsOrder
							.get(i));
				}
			}
			activity.activity.buildInstruments(0);
			if (activity.activity.screenConfig > 0) {
				activity.activity.buildInstruments(1);
			}
			Zones.save();
		}
	}
}
