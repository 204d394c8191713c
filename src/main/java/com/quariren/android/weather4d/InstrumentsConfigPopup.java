/*
 * Shows a popup listing one zone model's instruments in a drag-sortable list with a checkbox per
 * row. The constructor first builds model.instrumentsOrder from the model's parameters through the
 * catalog when it is null, and makes sure LAT and LON are in it. It then records, index by index,
 * whether each instrument appears in model.instruments in instrumentStates. The adapter is backed
 * by model.instrumentsOrder itself, and drops and row clicks go to InstrumentDropListener and
 * InstrumentClickListener, which both receive this popup.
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

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class InstrumentsConfigPopup extends QuickPopup {

    InstrumentAdapter adapter;
    ArrayList<AtomicBoolean> instrumentStates;
    Zone.Model model;
    MainActivity activity;
    private DragSortListView listView;
    private int modelIndex;

    public InstrumentsConfigPopup(MainActivity activity, Zone.Model model, int modelIndex) {
        super(activity, R.layout.instruments_config);
        this.activity = activity;
        this.model = model;
        this.modelIndex = modelIndex;
// Fill the model.instruments_order if not yet exists
        if (model.instrumentsOrder == null) {
            model.instrumentsOrder = new ArrayList<String>();
            ModelCatalog.Model gm = ModelCatalog.getModelCatalog(activity).findModel(model.name);
            for (String param : model.params) {
                if (param.contentEquals("UGRD VGRD")) {
                    model.instrumentsOrder.add("TWS");
                    model.instrumentsOrder.add("TWD");
                } else {
                    model.instrumentsOrder.add(gm.getShortUserParameter(param));
                }
            }
        }
        // Add if not in
        if (!model.instrumentsOrder.contains("LAT")) {
            model.instrumentsOrder.add("LAT");
            model.instrumentsOrder.add("LON");
        }

        // instrumentStates runs parallel to instrumentsOrder: entry i holds whether instrument i
        // was in model.instruments when the popup opened.
        instrumentStates = new ArrayList<AtomicBoolean>();
        for (int i = 0; i < model.instrumentsOrder.size(); i++) {
            AtomicBoolean b = new AtomicBoolean();
            b.set(isInstrumentEnabled(model.instrumentsOrder.get(i)));
            instrumentStates.add(b);
        }

        listView = ((DragSortListView) this.popupView.findViewById(R.id.instruments_listView));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new InstrumentAdapter(activity, model.instrumentsOrder);
        listView.setAdapter(adapter);
        listView.setDropListener(dropListener);

        // Dragging starts on touch-down on the row container, and removal is off, so rows can only
        // be reordered.
        DragSortController floatManager = new DragSortController(listView);
        floatManager.setDragHandleId(R.id.instrument_item_container);
        floatManager.setRemoveEnabled(false);
        floatManager.setSortEnabled(true);
        floatManager.setDragInitModeOnDown();
        listView.setFloatViewManager(floatManager);
        listView.setOnTouchListener(floatManager);
        listView.setDragEnabled(true);
        listView.setOnItemClickListener(new InstrumentClickListener(this));
        AppUtils.setListViewHeightToContent(listView);
    }

    /**
     * Linear scan with exact content comparison; any name not in model.instruments gives false, as
     * does an empty list.
     */
    public final boolean isInstrumentEnabled(String param) {
        for (String regParam : model.instruments) {
            if (regParam.contentEquals(param)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Field initializers run before the constructor body, so dropListener is already set when the
     * constructor passes it to setDropListener.
     */
    private DragSortListView.DropListener dropListener = new InstrumentDropListener(this);

    /**
     * Wraps model.instrumentsOrder directly, so changes to that list show in the rows once the
     * adapter is notified.
     */
    final class InstrumentAdapter extends ArrayAdapter<String> {
        Context context;

        public InstrumentAdapter(Context context, List<String> objects) {
            super(context, R.layout.instrument_item, objects);
            this.context = context;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // The checkbox is set from model.instruments, not from instrumentStates, and the state
            // at this position is then overwritten with that value on every redraw.
            String instrument = getItem(position);
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.instrument_item, parent, false);
            }
            TextView name = (TextView) rowView.findViewById(R.id.instrument_item_name);
            name.setText(instrument);
            CheckBox cb = (CheckBox) rowView.findViewById(R.id.instrument_item_cb);
            cb.setChecked(isInstrumentEnabled(instrument));
            instrumentStates.get(position).set(cb.isChecked());
            return rowView;
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }
    }


}
