/*
 * Shows the shared Zones list in a drag-sortable list and reports taps to the host activity
 * through OnZoneListInteractionListener. The adapter wraps the same ArrayList that Zones holds, so
 * adding, removing or moving rows through the adapter changes the stored zones, and each such
 * change is followed by a save. mSelectedIndex marks the highlighted row and is shifted when rows
 * are dropped or rows above it are deleted. An edit toggle switches the adapter between a normal
 * layout with a refresh button and an editing layout with settings and delete buttons, and row
 * taps report a selection only in normal mode.
 */
package com.quariren.android.weather4d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the listener
 * interface.
 */
public class ZoneListFragment extends Fragment {

    /**
     * The row highlighted in normal mode and the index passed to onZoneSelected; the host can also
     * read it through getSelectedIndex.
     */
    public int mSelectedIndex = 0;
    /**
     * Shifted together with mSelectedIndex on drop and delete so it keeps naming the same zone;
     * nothing else in this class assigns it.
     */
    public int mLastSelectedIndex = 0;
    OnZoneListInteractionListener mListener;
    ZoneArrayAdapter mZoneListAdapter;
    Zones mZones;
    DragSortListView mListview;
    ToggleButton mEditButton;

    /**
     * Appending through the adapter also appends to the Zones list it wraps, so the save that
     * follows writes the new zone; the new last row becomes the selection.
     */
    public void addZone(Zone newZone) {
        mZoneListAdapter.add(newZone);
        Zones.save();
        mSelectedIndex = mZoneListAdapter.getCount() - 1;
        mZoneListAdapter.notifyDataSetChanged();
        AppUtils.setListViewHeightToContent(mListview);
    }

    /**
     * When the toggle was checked, unchecking it fires its listener, which puts the adapter back
     * into normal mode.
     */
    public void clearEditMode() {
        mEditButton.setChecked(false);
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a clearer message when the host does not implement the
        // listener.
        try {
            mListener = (OnZoneListInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnZoneListInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is passed because Zones keeps the context in a static field for
        // later saves.
        mZones = Zones.getZones(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zone_list, container, false);

        // Set the adapter
        mListview = (DragSortListView) view.findViewById(R.id.zone_list_listView);
        mListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // mZones.getZones() returns the live list, so the adapter and Zones share it; the layout
        // id given here is not used for rows, because getView inflates its own layouts.
        mZoneListAdapter = new ZoneArrayAdapter(getActivity(), R.layout.zone_item_editing, mZones.getZones());
        mListview.setAdapter(mZoneListAdapter);
        mListview.setDropListener(onDrop);
        mListview.setRemoveListener(onRemove);

        DragSortController floatManager =
                new DragSortController(mListview);
        floatManager.setDragHandleId(R.id.zone_item_container);
        floatManager.setRemoveModeFling();
        // Fling removal is configured but then disabled, so dragging only reorders rows.
        floatManager.setRemoveEnabled(false);
        floatManager.setSortEnabled(true);
        floatManager.setDragInitModeOnDown();
        mListview.setFloatViewManager(floatManager);
        mListview.setOnTouchListener(floatManager);
        mListview.setDragEnabled(true);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The index is recorded even in edit mode, but the list is redrawn and the host
                // told only in normal mode.
                mSelectedIndex = position;
                if (!mEditButton.isChecked()) {
                    mZoneListAdapter.notifyDataSetChanged();
                    // The 300 ms delay lets the new highlight draw before the listener acts. The
                    // zone is read when the delay ends, so two quick clicks both report the later
                    // index. A fragment detached in the meantime has no listener to tell.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Zone zone = mZones.getZones().get(mSelectedIndex);
                            if (mListener != null) mListener.onZoneSelected(zone, mSelectedIndex);
                        }
                    }, 300);
                }
            }
        });

        // Add a new Zone
        RelativeLayout addZoneButton = (RelativeLayout) view.findViewById(R.id.zone_list_add_zone);
        addZoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onAddZone();
            }
        });

        // Switch the list between normal and edit mode
        mEditButton = (ToggleButton) view.findViewById(R.id.zone_list_edit_button);
        mEditButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the mode makes the adapter inflate fresh rows in the matching layout.
                if (isChecked == true) {
                    mZoneListAdapter.setMode(ZoneArrayAdapter.MODE_EDIT);
                } else {
                    mZoneListAdapter.setMode(ZoneArrayAdapter.MODE_NORMAL);
                }
            }
        });

        AppUtils.setListViewHeightToContent(mListview);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void refresh() {
        mZoneListAdapter.notifyDataSetChanged();
    }

    /**
     * Zones.replaceZone sets the element in the shared list and saves, so the adapter only needs a
     * redraw; index must lie within the list, because ArrayList.set throws otherwise.
     */
    public void replaceZone(Zone zone, int index) {
        mSelectedIndex = index;
        mZones.replaceZone(zone, index);
        mZoneListAdapter.notifyDataSetChanged();
        AppUtils.setListViewHeightToContent(mListview);
    }

    /**
     * An index at or past the row count is ignored and the previous selection stays.
     */
    public void setSelectedIndex(int i) {
        if (i < mZoneListAdapter.getCount()) {
            mSelectedIndex = i;
            mZoneListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnZoneListInteractionListener {
        public void onAddZone();

        public void onEditZone(Zone z, int index);

        public void onZoneSelected(Zone z, int index);

        public void onRefreshZone(Zone z, int index);
    }

    /**
     * Rows come in two layouts chosen by mode. Because a recycled view may have the other layout,
     * setMode sets rowsToRebuild to the row count, and getView inflates a new row while that
     * counter is non-zero.
     */
    class ZoneArrayAdapter extends ArrayAdapter<Zone> {
        public static final int MODE_NORMAL = 0;
        public static final int MODE_EDIT = 1;
        Context context;
        private int mode = MODE_NORMAL;
        private int rowsToRebuild = 0;

        public ZoneArrayAdapter(Context context, int textViewResourceId, List<Zone> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final Zone zone = getItem(position);
            View rowView = convertView;
            // reuse views
            if (rowView == null || rowsToRebuild != 0) {
                rowsToRebuild--;
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (mode == MODE_NORMAL) {
                    rowView = inflater.inflate(R.layout.zone_item, parent, false);
                    ImageView refresh = (ImageView) rowView.findViewById(R.id.zone_item_refresh);
                    // The click reports the item at the position captured when this row was
                    // inflated.
                    refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onRefreshZone(getItem(position), position);
                        }
                    });
                } else {
                    rowView = inflater.inflate(R.layout.zone_item_editing, parent, false);
                    ImageView settings = (ImageView) rowView.findViewById(R.id.zone_item_settings);
                    settings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onEditZone(getItem(position), position);
                        }
                    });

                    ImageView delete = (ImageView) rowView.findViewById(R.id.zone_item_delete);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The zone is deleted only on the positive button; the negative button
                            // closes the dialog without changes.
                            DialogInterface.OnClickListener onYesNo = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Zone zone = mZoneListAdapter.getItem(position);
                                            // Deletes the zone's .ser and .ct files named by
                                            // baseName, then each model's file, under GRIBs in app
                                            // storage; File.delete returns false rather than
                                            // throwing when a file is missing, and the result is
                                            // ignored.
                                            File d = new File(getActivity().getFilesDir().getAbsolutePath() + "/GRIBs/" + zone.baseName + ".ser");
                                            d.delete();
                                            d = new File(getActivity().getFilesDir().getAbsolutePath() + "/GRIBs/" + zone.baseName + ".ct");
                                            d.delete();
                                            // delete all files for this zone.
                                            for (Zone.Model model : zone.models) {
                                                d = new File(getActivity().getFilesDir().getAbsolutePath() + "/GRIBs/" + model.path);
                                                d.delete();
                                            }
                                            // Removing through the adapter changes the Zones list
                                            // and the view together; the selection below moves up with its row.
                                            if (position < mSelectedIndex) mSelectedIndex--;
                                            if (position < mLastSelectedIndex) mLastSelectedIndex--;
                                            mZoneListAdapter.remove(mZoneListAdapter.getItem(position));
                                            AppUtils.setListViewHeightToContent(mListview);
                                            // The save runs after the removal, so zones.json no
                                            // longer holds the zone.
                                            Zones.save();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // The title shows the zone name as it is when the dialog is built.
                            builder.setTitle(getResources().getString(R.string.delete_zone) + " \"" + getItem(position).name + "\"");
                            builder.setMessage(R.string.ask_confirmation).setPositiveButton(R.string.yes, onYesNo).setNegativeButton(R.string.no, onYesNo).show();
                        }
                    });

                }
            }


            TextView name = (TextView) rowView.findViewById(R.id.zone_item_name);
            name.setText(zone.name);

            // The selection highlight and the date range are drawn only in normal mode.
            if (mode == MODE_NORMAL) {
                LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.zone_item_select_indicator);
                if (position == mSelectedIndex) {
                    layout.setBackgroundResource(R.color.blue_light);
                } else {
                    layout.setBackgroundColor(Color.TRANSPARENT);
                }
                TextView tv = (TextView) rowView.findViewById(R.id.zone_item_detail);
                // Show From -> to date
                long maxDate = -1, minDate = -1, beginDate, endDate;
                for (Zone.Model model : zone.models) {
                    if (model.beginDate != null) {
                        // Dates are stored as strings of seconds, and endDate is parsed whenever
                        // beginDate is non-null. Models spanning 1000 to 5000 and 3000 to 9000
                        // give minDate 1000 and maxDate 9000.
                        beginDate = Long.parseLong(model.beginDate);
                        endDate = Long.parseLong(model.endDate);
                        if (minDate == -1 || beginDate < minDate)
                            minDate = beginDate;
                        if (maxDate == -1 || endDate > maxDate)
                            maxDate = endDate;
                    }
                }
                if (minDate != -1 && maxDate != -1) {
                    // Seconds are multiplied by 1000 because Date takes milliseconds; if no model
                    // has dates, the detail text is not set here.
                    Date date = new Date(minDate * 1000);
                    Date date2 = new Date(maxDate * 1000);
                    DateFormat df = DateFormat.getDateInstance();
                    tv.setText(df.format(date) + " -> " + df.format(date2));
                }
            }

            return rowView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Besides storing the mode, forces every visible row to be inflated again in the new
         * layout on the next redraw.
         */
        public void setMode(int mode) {
            this.mode = mode;
            rowsToRebuild = super.getCount();  //force view recycle
            notifyDataSetChanged();
        }
    }

    /**
     * Removing the adapter item also removes the zone from the shared Zones list before saving.
     * Unlike the delete button, this neither deletes files nor shifts the selection.
     */
    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    mZoneListAdapter.remove(mZoneListAdapter.getItem(which));
                    AppUtils.setListViewHeightToContent(mListview);
                    Zones.save();
                }
            };

    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Removing and then inserting through the adapter moves the zone within the
                    // shared list: from 0 to 2 in [A,B,C,D], remove gives [B,C,D] and insert gives
                    // [B,C,A,D]. Equal indexes change nothing.
                    if (from != to) {
                        Zone item = mZoneListAdapter.getItem(from);
                        mZoneListAdapter.remove(item);
                        mZoneListAdapter.insert(item, to);
                        // Update zones.
                        Zones.save();
                        // The selection follows its row, whether dragged or shifted past.
                        mLastSelectedIndex = AppUtils.indexAfterDrop(mLastSelectedIndex, from, to);
                        mSelectedIndex = AppUtils.indexAfterDrop(mSelectedIndex, from, to);
                    }
                }
            };


}
