/*
 * Shows a popup where the user picks what the map target follows: disabled, free, centered, GPS,
 * or one of the current zone's saved locations, whose list index is stored as mode. The
 * constructor reads mode from the activity and wires each choice the same way: uncheck
 * selectedRadio, check its own radio, push mode through setTargetMode, then dismiss. While the
 * route editor is visible, the fixed modes and row radios are hidden and a tapped location is
 * handed to the route editor instead. Drag, remove and add edit the location list, save the zones,
 * and shift mode so it keeps pointing at the same location.
 */
package com.quariren.android.weather4d;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public final class MapLayer extends QuickPopup {
	
    RadioButton disabledRadio;
    
	MainActivity activity;
	/**
	 * The mode constants are negative so that any value from zero up can mean a row index in the
	 * locations list.
	 */
	public static int MODE_DISABLED = -1;
	public static int MODE_FREE = -2;
	public static int MODE_CENTERED = -3;
	public static int MODE_GPS = -4;
	/**
	 * Either one of the negative MODE_ constants or the index of the chosen location in the
	 * adapter.
	 */
	int mode;
	
	DragSortListView listView;
	LocationAdapter adapter;
	private View addLocationView;

	/**
	 * The radio that is currently checked; each choice unchecks it before checking its own. It
	 * starts as disabledRadio and is replaced by whichever radio matches mode, including a
	 * location row in getView.
	 */
	RadioButton selectedRadio = null;
	
	public MapLayer(MainActivity activity, final int zoneOrder) {
		super(activity, R.layout.target_dialog);
		this.activity = activity;
		// The activity keeps this reference while the popup is open; onDismiss clears it.
		activity.targetSelector = this;
		
		mode = activity.getTargetMode();
		
		listView = (DragSortListView) popupView.findViewById(R.id.locations_list_listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // ArrayAdapter keeps the given list rather than a copy, so adapter.remove and insert edit
        // the zone's own locations, which Zones.save then stores.
        adapter = new LocationAdapter(activity, MainActivity.currentZone.locations);
        listView.setAdapter(adapter);

        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);

        // The controller acts as both the float view manager and the touch listener; dragging
        // starts on touch-down on the item container, and both sorting and removal are on.
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.location_item_container);
        controller.setRemoveEnabled(true);
        controller.setSortEnabled(true);
        controller.setDragInitModeOnDown();
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Zone.Location loc = (Zone.Location) adapter.getItem(position);
				// In route editing, the tap only adds the location to the route and leaves mode
				// and the radios as they are.
				if (activity.routeEditor.getView().getVisibility() == View.VISIBLE) {
					activity.routeEditor.applyLocation(loc);
				}else{
					RadioButton locrb = (RadioButton) view.findViewById(R.id.location_item_rb);
					if(!locrb.isChecked()){
						selectedRadio.setChecked(false);
						locrb.setChecked(true);
					}
					// mode becomes the row index, so tapping the third row sets mode to 2, and
					// that location's coordinates go to the activity.
					mode = position;
					activity.setTargetMode(mode, loc.latitude, loc.longitude, false);
				}
				dismiss();
			}
		});
        
	    //---Find A Location--//
        View findLocationMenuItem = popupView.findViewById(R.id.target_find_location);
        findLocationMenuItem.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Big tablets get the dialog-styled finder. Both branches pass the zone as JSON
    			// and its index, and the result comes back to the activity under
    			// PLACE_FINDER_REQUEST.
    			if(AppUtils.isBigTablet(activity)){
    		        Intent detailsIntent = new Intent(activity, PlaceFinderActivityDialog.class);
    		        detailsIntent.putExtra("JSonZone", MainActivity.currentZone.toJson());
    		        detailsIntent.putExtra("ZoneIndex", zoneOrder);
    		        activity.startActivityForResult(detailsIntent, MainActivity.PLACE_FINDER_REQUEST);
    			}else{
    				Intent detailsIntent = new Intent(activity, PlaceFinderActivity.class);
    		        detailsIntent.putExtra("JSonZone", MainActivity.currentZone.toJson());
    		        detailsIntent.putExtra("ZoneIndex", zoneOrder);
    		        activity.startActivityForResult(detailsIntent, MainActivity.PLACE_FINDER_REQUEST);
    			}
    		}
    	});
        // The entry is forced visible only during route editing; otherwise it keeps the visibility
        // set in the layout.
        if (activity.routeEditor.getView().getVisibility() == View.VISIBLE) {
        	findLocationMenuItem.setVisibility(View.VISIBLE);
		}
        
        //---Add A Location-----//
        addLocationView = popupView.findViewById(R.id.target_add_location);
        addLocationView.setOnClickListener(new OnClickListener() {
        	
    		@Override
    		public void onClick(View v) {
    			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
    			alert.setTitle(activity.getResources().getString(R.string.name_of_location));
    			final EditText input = new EditText(activity);
    			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    	        alert.setView(input);
    	        input.setSelection(input.getText().length());
    	        alert.setPositiveButton(activity.getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int whichButton) {
    	        	// An empty name adds nothing, but the keyboard is still hidden and the dialog
    	        	// still closed. A new location takes the grib view's current target
    	        	// coordinates.
    	        	if (input.length()>0) {
    	        		Zone z = MainActivity.getCurrentZone();
    	        		Zone.Location loc = z.new Location();
    	        		loc.name = new String(input.getText().toString());
    	                loc.latitude = MainActivity.gribView.targetLatitude;
    	                loc.longitude = MainActivity.gribView.targetLongitude;
   	                	MainActivity.getCurrentZone().locations.add(loc);
    	                adapter.notifyDataSetChanged();
    	                
    	                // The list is sized to its content, so its height is recomputed after each
    	                // row is added or removed.
    	                AppUtils.setListViewHeightToContent(listView);
   	                   
    	                Zones.save();
    	        	}
     	            // The soft keyboard opened for the EditText is hidden before the dialog is
     	            // cancelled.
     	            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    	            dialog.cancel();
    	        }});

    	        alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int whichButton) {
    	            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    	            dialog.cancel();
    	        }});

    	        alert.show();
    		}
    	});
        if (activity.routeEditor.getView().getVisibility() == View.VISIBLE) {
        	addLocationView.setVisibility(View.VISIBLE);        
		}
        
        //---Disabled--////
        View disabledlayout = popupView.findViewById(R.id.target_disabled_view);
        disabledRadio = (RadioButton) disabledlayout.findViewById(R.id.target_disabled);
		selectedRadio = disabledRadio;
		// In route editing the fixed modes are hidden, which leaves only locations to pick.
		if (activity.routeEditor.getView().getVisibility() == View.VISIBLE) {
			disabledlayout.setVisibility(View.GONE);
		}
        // This runs after the route-editor check above, so a disabled target hides Add even during
        // route editing.
        if (mode ==  MODE_DISABLED) {
			disabledRadio.setChecked(true);
			selectedRadio = disabledRadio;
			addLocationView.setVisibility(View.GONE);
		}
        disabledlayout.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (!disabledRadio.isChecked()) {
    				selectedRadio.setChecked(false);
    				disabledRadio.setChecked(true);
				}
                mode = MODE_DISABLED;
				// Modes other than a location pass zero coordinates; only a location tap passes
				// real ones.
				activity.setTargetMode(mode, 0, 0, false);
				dismiss();
    		}
    	});
        
        //---FREE----------////
        View freelayout = popupView.findViewById(R.id.target_free_view);
		if (activity.routeEditor.getView().getVisibility() == View.VISIBLE) {
			freelayout.setVisibility(View.GONE);
		}
        final RadioButton rbFree = (RadioButton)freelayout.findViewById(R.id.target_free);
        if (mode == MODE_FREE) {
        	rbFree.setChecked(true);
        	selectedRadio = rbFree;
		}
        freelayout.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (!rbFree.isChecked()) {
    				selectedRadio.setChecked(false);
    				rbFree.setChecked(true);
				}
                mode = MODE_FREE;
				activity.setTargetMode(mode, 0., 0., false);
				dismiss();
    		}
    	});
        
        //---Centered--////
        View centeredtlayout = popupView.findViewById(R.id.target_centered_view);
		if (activity.routeEditor.getView().getVisibility() == View.VISIBLE) {
			centeredtlayout.setVisibility(View.GONE);
		}
        final RadioButton rbCentered = (RadioButton)centeredtlayout.findViewById(R.id.target_centered);
        if (mode == MODE_CENTERED) {
        	rbCentered.setChecked(true);
        	selectedRadio = rbCentered;
		}
        centeredtlayout.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (!rbCentered.isChecked()) {
    				selectedRadio.setChecked(false);
    				rbCentered.setChecked(true);
				}
                mode = MODE_CENTERED;
				activity.setTargetMode(mode, 0., 0., false);
				dismiss();
    		}
    	});
        
        //---Use GPS Location--////
        View gpslayout = popupView.findViewById(R.id.target_gps_view);
		if (activity.routeEditor.getView().getVisibility() == View.VISIBLE) {
			gpslayout.setVisibility(View.GONE);
		}
        final RadioButton rbGps = (RadioButton)gpslayout.findViewById(R.id.target_gps);
        if (mode == MODE_GPS) {
        	rbGps.setChecked(true);
        	selectedRadio = rbGps;
		}
        gpslayout.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (!rbGps.isChecked()) {
    				selectedRadio.setChecked(false);
    				rbGps.setChecked(true);
				}
                mode = MODE_GPS;
				activity.setTargetMode(mode, 0., 0., false);
				dismiss();
    		}
    	});	
     
        AppUtils.setListViewHeightToContent(listView);
	}	
	
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
        		// Dropping a row back on its own place changes nothing, and nothing is saved.
        		if(from != to) {
	                Zone.Location item = adapter.getItem(from);
	                adapter.remove(item);
	                adapter.insert(item, to);
	                Zones.save();
	                
	                // When the target row was dragged or shifted past, the mode follows it to its new
	                // index. Only the field is updated, because the coordinates do not change. The
	                // radio is unchecked, and getView checks it again at the new position.
	                int moved = AppUtils.indexAfterDrop(mode, from, to);
	                if (moved != mode) {
						mode = moved;
						activity.targetMode = mode;
						selectedRadio.setChecked(false);
					}
        		}
        }
    };
    
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
                adapter.remove(adapter.getItem(which));
                AppUtils.setListViewHeightToContent(listView);
                Zones.save();
                // Removing the target row itself turns the target off. Removing a row above it
                // shifts the target up: with mode 3 and row 1 removed, mode becomes 2. A row index
                // is never below a negative mode, so fixed modes are left untouched.
                if (which == mode) {
					selectedRadio.setChecked(false);
                	disabledRadio.setChecked(true);
					selectedRadio = disabledRadio;
					mode = MODE_DISABLED;
					activity.setTargetMode(MODE_DISABLED, 0, 0, false);
				} else if (which < mode) {
					// A row above the target goes: the mode follows the target up one row.
					mode--;
					// Only the field is set, because the location and its coordinates are the
					// same. The radio is unchecked, and getView checks it again at the new index.
					activity.targetMode = mode;
					selectedRadio.setChecked(false);
				}
        }
    };
    	
	/**
	 * Builds the location rows. Each row shows the location name and a radio, and the radio is
	 * checked when its position equals mode.
	 */
	final class LocationAdapter extends ArrayAdapter<Zone.Location> {
		Context context;

		public LocationAdapter(Context context, List<Zone.Location> objects) {
			super(context, R.layout.location_item, objects);
			this.context = context;
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Zone.Location loc = getItem(position);
			
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Rows are inflated only when the list offers no view to reuse. A reused row is
				// filled in again for its new position.
				row = inflater.inflate(R.layout.location_item, parent, false);
			}

			TextView name = (TextView) row.findViewById(R.id.location_item_name);
			name.setText(loc.name);
			RadioButton locrb = (RadioButton) row.findViewById(R.id.location_item_rb);

			// The row whose index equals mode is checked and kept as selectedRadio so a later
			// choice can uncheck it. A reused row of another position is unchecked.
			locrb.setChecked(mode == position);
			if (mode == position ) {
				selectedRadio = locrb;
			}
			if (activity.routeEditor.getView().getVisibility() == View.VISIBLE) {
				// In route editing, rows only pick locations to add, so no radio is shown.
				locrb.setVisibility(View.GONE);
			}
			return row;
		}
	}
	
	/**
	 * For any enabled mode, instruments are rebuilt for screen 0, and also for screen 1 when
	 * screenConfig is above zero. Disabling only schedules a layout. The popup itself closes 100
	 * ms later.
	 */
	@Override
	public final void dismiss() {
		if (mode != MODE_DISABLED) {
			activity.buildInstruments(0);
			if(activity.screenConfig > 0)
				activity.buildInstruments(1);
		}else{
			activity.scheduleLayout();
		}
		//Close the popup after a short delay
		final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {    
              // Calls the superclass dismiss directly; calling dismiss here would run this
              // override again and post another close.
              MapLayer.super.dismiss();        	 	  
          }
        }, 100);
		
	}
	
	/**
	 * Switches the list to another zone's locations. The drop and remove listeners read the
	 * adapter field, so they follow the new adapter, but mode is not reset.
	 */
	final void showZone(final Zone zone) {
		adapter = new LocationAdapter(activity, zone.locations);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
		AppUtils.setListViewHeightToContent(listView);

	}
	
	@Override
	public final void onDismiss() {
		super.onDismiss();
		// Runs after the superclass handling, so the activity stops referring to a closed popup.
		activity.targetSelector = null;
	}
}
