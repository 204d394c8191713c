/*
 * Toggles an instrument's checkbox when its row is tapped in the instruments config dialog. It
 * then rebuilds the activity's visible instrument list from the dialog's per-row check states.
 */
package com.quariren.android.weather4d;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

final class InstrumentItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final InstrumentsConfigDialog parent;

    InstrumentItemClickListener(InstrumentsConfigDialog parent) {
        this.parent = parent;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int position, long lParam) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.instrument_item_cb);
        checkBox.toggle();
        // checkStates is indexed like the rows, so the row position picks the flag to update.
        parent.checkStates.get(position).set(checkBox.isChecked());
        parent.activity.instrumentList.clear();
        // The list is rebuilt from scratch by pairing instrumentOrder index i with checkStates
        // index i: for order [A,B,C] with flags [true,false,true] the result is [A,C].
        for (int i = 0; i < parent.activity.instrumentOrder.size(); i++) {
            if (parent.checkStates.get(i).get()) {
                parent.activity.instrumentList.add(parent.activity.instrumentOrder.get(i));
            }
        }
        // Instrument set 0 is always rebuilt and set 1 only when screenConfig is positive; after
        // that the popup is refreshed.
        parent.activity.buildInstruments(0);
        if (parent.activity.screenConfig > 0)
            parent.activity.buildInstruments(1);
        InstrumentsConfigDialog.refreshPopup(parent);
    }
}
