/*
 * Handles a drag-and-drop reorder in the instruments config dialog. The dragged adapter item and
 * its check flag move together from one position to another. The activity's visible instrument
 * list and instrument views are then rebuilt.
 */
package com.quariren.android.weather4d;

import com.mobeta.android.dslv.DragSortListView;

import java.util.concurrent.atomic.AtomicBoolean;

final class InstrumentsDialogDropListener implements DragSortListView.DropListener {

    final InstrumentsConfigDialog parent;

    InstrumentsDialogDropListener(InstrumentsConfigDialog parent) {
        this.parent = parent;
    }

    @Override
    public final void drop(int from, int to) {
        // Dropping onto the same position changes nothing, so the rebuild is skipped.
        if (from == to) {
            return;
        }
        String item = parent.adapter.getItem(from);
        parent.adapter.remove(item);
        parent.adapter.insert(item, to);
        // The check flag moves with its item so rows and flags stay aligned: moving from 0 to 2 in
        // [a,b,c] gives [b,c,a].
        AtomicBoolean state = parent.checkStates.get(from);
        parent.checkStates.remove(from);
        parent.checkStates.add(to, state);
        parent.activity.instrumentList.clear();
        // Selection pairs instrumentOrder index i with flag i, as the item click listener does.
        for (int i = 0; i < parent.activity.instrumentOrder.size(); i++) {
            if (parent.checkStates.get(i).get()) {
                parent.activity.instrumentList.add(parent.activity.instrumentOrder.get(i));
            }
        }
        parent.activity.buildInstruments(0);
        if (parent.activity.screenConfig > 0)
            parent.activity.buildInstruments(1);
        InstrumentsConfigDialog.refreshPopup(parent);
    }
}
