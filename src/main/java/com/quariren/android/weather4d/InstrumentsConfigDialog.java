/*
 * Shows a popup list of navigation instruments that the user can reorder by dragging and switch on
 * or off. Both choices are stored in global settings. The constructor seeds the activity's
 * instrumentOrder from allInstruments when it has none, builds one checked flag per ordered entry,
 * and wires a drag-sort list whose drop and item-click listeners are separate classes holding this
 * dialog. refreshPopup saves instrumentList and instrumentOrder as JSON and then redraws the rows.
 * Each row's checkbox is recomputed from instrumentList when it is drawn.
 */
package com.quariren.android.weather4d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Instruments configuration popup.
 */
public final class InstrumentsConfigDialog extends QuickPopup {

    /**
     * Parent activity
     */
    MainActivity activity;

    /**
     * JSON object
     */
    com.google.gson.Gson gson = new com.google.gson.Gson();

    private int position;
    /**
     * One flag per entry of instrumentOrder, at the same index. getView rewrites the flag at a
     * row's position each time that row is drawn, so the flag mirrors whether the name is in
     * instrumentList.
     */
    ArrayList<AtomicBoolean> checkStates;

    private DragSortListView listView;
    InstrumentAdapter adapter;

    /**
     * Created during field initialisation, before the constructor body runs, and registered on the
     * list in the constructor.
     */
    private DragSortListView.DropListener dropListener = new InstrumentsDialogDropListener(this);

    /**
     * Constructor
     * @param activity Parent
     * @param position Clicked position
     */
    public InstrumentsConfigDialog(MainActivity activity, int position) {
        super(activity, R.layout.instruments_config);

        this.activity = activity;
        this.position = position;

        // With no saved order, the order starts as allInstruments in their given sequence. The
        // adapter below wraps this same list, so reordering the list reorders the rows.
        if (this.activity.instrumentOrder == null) {
            this.activity.instrumentOrder = new ArrayList<>();

            for (String s : this.activity.allInstruments) {
                this.activity.instrumentOrder.add(s);
            }
        }

        // init checkboxes
        checkStates = new ArrayList<AtomicBoolean>();
        // Initial flags come from instrumentList membership. For example, order [A, B, C] with
        // active [B] gives false, true, false.
        for (int i = 0; i < this.activity.instrumentOrder.size(); i++) {
            final AtomicBoolean v = new AtomicBoolean();
            v.set(isActive(this.activity.instrumentOrder.get(i)));
            checkStates.add(v);
        }

        listView = (DragSortListView) popupView.findViewById(R.id.instruments_listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        adapter = new InstrumentAdapter(activity, this.activity.instrumentOrder);
        listView.setAdapter(adapter);

        listView.setDropListener(dropListener);
        // The controller serves as both float view manager and touch listener. Drags start on
        // touch-down over the item container, sorting is on and removal is off, so rows can only
        // be reordered.
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.instrument_item_container);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitModeOnDown();

        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);

        listView.setOnItemClickListener(new InstrumentItemClickListener(this));

        // Done last, once the adapter supplies the rows.
        AppUtils.setListViewHeightToContent(listView);
    }

    /**
     * Store active instruments and their order in global settings
     */
    void saveInstruments() {
        // Each list is saved as a JSON array under its own key in the static settings map, then
        // persisted through save.
        GlobalSettingsActivity.settings.put("NavInstruments", gson.toJson(activity.instrumentList));
        GlobalSettingsActivity.settings.put("NavInstrumentsOrder", gson.toJson(activity.instrumentOrder));
        GlobalSettingsActivity.save(activity);
    }

    /**
     * After a change in the dialog: stores the choice and shows it in the list.
     */
    static void refreshPopup(InstrumentsConfigDialog dialog) {
        // Saves first, then redraws every row. The redraw re-reads instrumentList for each
        // checkbox.
        dialog.saveInstruments();
        dialog.adapter.notifyDataSetChanged();
    }

    /**
     * Tell if instrument is in list of active ones
     *
     * @param name
     * @return
     */
    public boolean isActive(String name) {
        // Linear scan by character content, so equal text matches whatever the string instance is.
        // An empty instrumentList gives false.
        for (String s : activity.instrumentList) {
            if (s.contentEquals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row adapter over instrumentOrder. As an inner class it reads the dialog's isActive and
     * checkStates.
     */
    final class InstrumentAdapter extends ArrayAdapter<String> {
        Context context;

        public InstrumentAdapter(Context context, List<String> items) {
            super(context, R.layout.instrument_item, items);
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            String currentObject = getItem(position);

            // Reuses a recycled row when the list offers one and inflates a new row only
            // otherwise.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.instrument_item, parent, false);
            }

            TextView name = (TextView) row.findViewById(R.id.instrument_item_name);
            name.setText(currentObject);

            CheckBox cb = (CheckBox) row.findViewById(R.id.instrument_item_cb);
            // The checkbox is set from instrumentList on each draw, not from checkStates.
            // checkStates is then updated to match.
            cb.setChecked(isActive(currentObject));
            checkStates.get(position).set(cb.isChecked());

            return row;
        }

        public boolean hasStableIds() {
            return true;
        }
    }
}
