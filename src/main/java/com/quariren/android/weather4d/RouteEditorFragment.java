/*
 * Lets the user build and edit a route of waypoints in a list, and hands the route's coordinates
 * to MainActivity.gribView from the editing methods. The route field holds the live waypoints,
 * position holds the map cursor, selectedPosition names the waypoint that follows the cursor and
 * selectedIndex names the highlighted row. setMode swaps which buttons show and what they do,
 * while pushHistory stores deep copies that undo pops back. The nested dialogs show one waypoint's
 * name, latitude or longitude in pickers. onCreateView must run before setMode, newRoute or
 * loadRoute, since they use the buttons and list it finds.
 */
package com.quariren.android.weather4d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class RouteEditorFragment extends Fragment {
	/**
	 * Mode codes kept in the mode field, stored in each RouteSnapshot and given back to setMode by
	 * undo; setMode compares them with ==, so a value outside 0 to 4 changes only the mode field.
	 */
	static int MODE_ADD = 0;
	static int MODE_INSERT = 1;
	static int MODE_EDIT = 2;
	static int MODE_MOVE = 3;
	static int MODE_VIEW = 4;	
	private String argument1;
	private String argument2;
	private Callbacks host;
	private ListView waypointList;
	WaypointAdapter adapter;
	/**
	 * Live route being edited. loadRoute and undo replace this object, so each of them also builds
	 * a new WaypointAdapter over the new waypoints list; newRoute instead clears and refills the
	 * same list.
	 */
	Route route = new Route();
    /**
     * Undo stack of deep copies; newRoute and clearRoute empty it, and undo closes the editor when
     * it is empty.
     */
    private Stack<RouteSnapshot> history = new Stack<RouteSnapshot>();
    /**
     * Map cursor, made through route.new because Waypoint is an inner class of Route;
     * updateSelectedPosition writes it, and leg sorting, insertNearestWaypoint and each
     * RouteSnapshot read it.
     */
    Route.Waypoint position = route.new Waypoint(0, 0);
    View addButton;
    View endButton;
    View removeButton;
    View insertButton;
    View moveButton;
    View editButton;
    View cancelButton;
    View saveButton;
    MainActivity mainActivity; 
    int routeIndex;
    /**
     * Index of the waypoint that moves with the cursor in updateSelectedPosition, or -1 when none
     * does. selectWP sets it to -1 so a picked row can be highlighted without being dragged.
     */
    int selectedPosition = -1;
    /**
     * Index of the list row drawn with the wp_selected colour; -1 highlights no row. It can differ
     * from selectedPosition, as after selectWP.
     */
    int selectedIndex;
    private int mode;
	private int distanceUnit = 0; // 0->nm, 1->km, 2->mi
	
	/**
	 * Adapter over the route's waypoint list itself, so changing that list and then calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	final class WaypointAdapter extends ArrayAdapter<Route.Waypoint>{
	    Context context;
	    public WaypointAdapter(Context context, List<Route.Waypoint> route) {
	        super(context, R.layout.leg_item, route);
	        this.context = context;
	    }

	    @Override
	    public final boolean hasStableIds(){
	    	return true;
	    }
	    
	    /**
	     * Reuses a recycled row when given one, fills its text through populateRow and sets the
	     * background on every call, since a recycled row still carries the colour of the row it
	     * last showed.
	     */
	    @Override
	    public final View getView(int position, View convertView, ViewGroup parent) {
	        if (convertView == null){
	            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.leg_item, parent, false);
	        }
	        populateRow(position, convertView);
	        if (position == selectedIndex)
	        	convertView.setBackgroundResource(R.color.wp_selected);
	        else
	        	convertView.setBackgroundResource(R.color.transparent);
	        return convertView;
	    }
	    
	}

	/**
	 * Fills one row from adapter.getItem, so it relies on the adapter field being the one the list
	 * shows. The latitude and longitude views are null-checked and skipped when the row layout
	 * lacks them; the bearing and distance views are assumed present.
	 */
	final void populateRow(int position, View row) {
        TextView wpName = (TextView)row.findViewById(R.id.wp_name);
        Route.Waypoint wp = adapter.getItem(position);
        if (wp != null) {
        	wpName.setText(wp.name);
        	TextView coord = (TextView)row.findViewById(R.id.wp_lat);
        	if(coord != null)
        		coord.setText(formatLatitude(wp.latitude));
        	coord = (TextView)row.findViewById(R.id.wp_lon);
        	if(coord != null)
        		coord.setText(formatLongitude(wp.longitude));
        	
        	TextView value = (TextView)row.findViewById(R.id.leg_bearing);
            TextView distance = (TextView)row.findViewById(R.id.leg_distance);
                    	
            // The first waypoint has no incoming leg, so its bearing and distance cells are
            // blanked; later rows show the bearing rounded to whole degrees, so 45.6 prints as
            // 46°.
            if (position == 0) {
            	value.setText("");
            	distance.setText("");
            } else {
                value.setText(String.format(Locale.US, "%.0f°",wp.bearing));
            	// cumulativeDistance is treated as nautical miles and scaled for the other units:
            	// 10 prints as 10.0 nm, 18.5 km (10 × 1.85198402) or 11.5 mi (10 × 1.15076947).
            	if(distanceUnit == 0)  // nm
            		distance.setText(String.format(Locale.US, "%.1f nm",wp.cumulativeDistance));
            	if(distanceUnit == 1)  // km
            		distance.setText(String.format(Locale.US, "%.1f km",wp.cumulativeDistance*1.85198402f));
            	if(distanceUnit == 2)  // mi
            		distance.setText(String.format(Locale.US, "%.1f mi",wp.cumulativeDistance*1.15076947f));
            }
        }
	}
        /**
         * Formats degrees as hemisphere letter, degrees, minutes, seconds and hundredths. The cast
         * truncates toward zero and the remainder is made absolute, so the sign only picks the
         * letter: -10.75 gives intPart -10, remainder 0.75, 45 minutes and 0 seconds, printed as S
         * 10°45'00.00".
         */
        static String formatLatitude(double lat) {
    		int intPart = (int)lat;
    		double remainder = Math.abs(lat - intPart);
    		int min = (int)(remainder * 60);
    		double seconds = remainder * 3600 - min * 60;
    		// Thousandths of the seconds' fraction, truncated, then divided by ten below: 27.5
    		// seconds gives 27500 - 27000 = 500, then 50, printed as 27.50.
    		int hundredths = (int)(seconds*1000-((int)seconds*1000));
    		String latDir = "N";
    		if(lat < 0)
    			latDir = "S";
    		hundredths = hundredths/10;
    		return String.format(Locale.US, "%s %02d°%02d'%02d.%02d\"", latDir, Math.abs(intPart), min, (int)seconds,hundredths);
    	}

        /**
         * Same layout as formatLatitude with three degree digits. A longitude above 180 is moved
         * down by 360 once, so 190.5 becomes -169.5 and prints as W 169°30'00.00".
         */
        static String formatLongitude(double lng) {
            if(lng > 180)
    			lng -= 360;
    		int intPart = (int)lng;
    		double remainder = Math.abs(lng - intPart);
    		int min = (int)(remainder * 60);
    		double seconds = remainder * 3600 - min * 60;
    		int hundredths = (int)(seconds*1000 - ((int)seconds*1000));
    		String lonDir = "E";
    		if (lng < 0)
    			lonDir = "W";
    		hundredths = hundredths/10;
    		return String.format(Locale.US, "%s %03d°%02d'%02d.%02d\"", lonDir, Math.abs(intPart), min, (int)seconds, hundredths);
    		}

        /**
         * Dialog that shows one waypoint's latitude split across five NumberPickers. newInstance
         * keeps a reference to the given waypoint, not a copy. The button listeners and formatters
         * receive this dialog, whose package-visible fields hold the pickers, the waypoint and the
         * Listener stored by setListener.
         */
        public final static class LatitudePickerDialog extends DialogFragment {
    		public static LatitudePickerDialog newInstance(Route.Waypoint wp) {
    			LatitudePickerDialog f = new LatitudePickerDialog();
    			f.waypoint = wp;
    			// Retained through a rotation: the waypoint is in no saved state.
    			f.setRetainInstance(true);
    			return f;
    		}
    		
    		final void setListener(Listener listener) {
    			this.listener = listener;
    		}

    		@Override
    		public final Dialog onCreateDialog(Bundle savedInstanceState) {

    			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    			LayoutInflater inflater = getActivity().getLayoutInflater();

    			// Inflate and set the layout for the dialog
    			// Pass null as the parent view because its going in the dialog layout
    			View view = inflater.inflate(R.layout.coord_picker, null);
    			// Splits the latitude with the same arithmetic as formatLatitude, so the pickers
    			// start at the values the list row shows.
    			int intPart = (int)waypoint.latitude;
    			double remainder = Math.abs(waypoint.latitude - intPart);
    			int min = (int)(remainder * 60);
    			double seconds = remainder * 3600 - min * 60;
    			int hundredths = (int)(seconds*1000-((int)seconds*1000));
    			hundredths = hundredths/10;
    			// Picker value 0 shows N and 1 shows S; S is chosen only for a negative latitude.
    			// Blocking descendant focus keeps the picker's inner text field from taking focus,
    			// so the letter changes only by scrolling.
    			letterPicker = (NumberPicker)view.findViewById(R.id.coord_letter);
    			letterPicker.setMinValue(0);
    			letterPicker.setMaxValue(1);
    			String[] pickerVals = new String[] {"N","S"};
    			letterPicker.setDisplayedValues(pickerVals);
    			letterPicker.setValue(0);
    			if(waypoint.latitude < 0)
    				letterPicker.setValue(1);
    			letterPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    			degreePicker = (NumberPicker)view.findViewById(R.id.coord_deg);
    			degreePicker.setMinValue(0);
    			// Degrees run 0 to 90 as an unsigned magnitude; minutes and seconds allow 0 to 60
    			// and hundredths 0 to 99.
    			degreePicker.setMaxValue(90);
    			degreePicker.setValue(Math.abs(intPart));
    			degreePicker.setFormatter(new DegreeFormatter(this));
    			minutePicker = (NumberPicker)view.findViewById(R.id.coord_min);
    			minutePicker.setMinValue(0);
    			minutePicker.setMaxValue(60);
    			minutePicker.setValue(min);
    			minutePicker.setFormatter(new MinuteFormatter(this));
    			secondPicker = (NumberPicker)view.findViewById(R.id.coord_sec);
    			secondPicker.setMinValue(0);
    			secondPicker.setMaxValue(60);
    			secondPicker.setValue((int)seconds);
    			secondPicker.setFormatter(new SecondFormatter(this));
    			hundredthsPicker = (NumberPicker)view.findViewById(R.id.coord_sec10);
    			hundredthsPicker.setMinValue(0);
    			hundredthsPicker.setMaxValue(99);
    			hundredthsPicker.setValue(hundredths);
    			hundredthsPicker.setFormatter(new FractionSecondFormatter(this));
    			builder.setView(view)
    			// Add action buttons
    			.setTitle(getString(R.string.latitude))
    			.setIcon(R.drawable.ic_marker)
    			.setPositiveButton(R.string.save, new LatPickerOkListener(this))
    			.setNegativeButton(R.string.cancel, new LatPickerCancelListener(this));

    			return builder.create();
    		}

    		Listener listener;

    		Route.Waypoint waypoint;
    		NumberPicker letterPicker;
    		NumberPicker degreePicker;
    		NumberPicker minutePicker;
    		NumberPicker secondPicker;
    		NumberPicker hundredthsPicker;
    	}	
        
        /**
         * Longitude counterpart of LatitudePickerDialog, with E and W letters, 0 to 180 degrees
         * and its own Lon formatter and listener classes; it also keeps a reference to the given
         * waypoint rather than a copy.
         */
        public final static class LongitudePickerDialog extends DialogFragment {
    		public static LongitudePickerDialog newInstance(Route.Waypoint wp) {
    			LongitudePickerDialog f = new LongitudePickerDialog();
    			f.waypoint = wp;
    			// Retained through a rotation: the waypoint is in no saved state.
    			f.setRetainInstance(true);
    			return f;
    		}

    		final void setListener(Listener listener) {
    			this.listener = listener;
    		}

    		@Override
    		public final Dialog onCreateDialog(Bundle savedInstanceState) {

    			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    			LayoutInflater inflater = getActivity().getLayoutInflater();

    			// Inflate and set the layout for the dialog
    			// Pass null as the parent view because its going in the dialog layout
    			View view = inflater.inflate(R.layout.coord_picker, null);
    			// Splits the longitude into unsigned degrees, minutes, seconds and hundredths with
    			// the formatLatitude arithmetic: -169.5 gives 169, 30, 0 and 0, with W selected
    			// below.
    			int intPart = (int)waypoint.longitude;
    			double remainder = Math.abs(waypoint.longitude - intPart);
    			int min = (int)(remainder * 60);
    			double seconds = remainder * 3600 - min * 60;
    			int hundredths = (int)(seconds*1000-((int)seconds*1000));
    			hundredths = hundredths/10;
    			letterPicker = (NumberPicker)view.findViewById(R.id.coord_letter);
    			letterPicker.setMinValue(0);
    			letterPicker.setMaxValue(1);
    			String[] pickerVals = new String[] {"E","W"};
    			letterPicker.setDisplayedValues(pickerVals);
    			letterPicker.setValue(0);
    			if(waypoint.longitude < 0)
    				letterPicker.setValue(1);
    			letterPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    			degreePicker = (NumberPicker)view.findViewById(R.id.coord_deg);
    			degreePicker.setMinValue(0);
    			degreePicker.setMaxValue(180);
    			degreePicker.setValue(Math.abs(intPart));
    			degreePicker.setFormatter(new LonDegreeFormatter(this));
    			minutePicker = (NumberPicker)view.findViewById(R.id.coord_min);
    			minutePicker.setMinValue(0);
    			minutePicker.setMaxValue(60);
    			minutePicker.setValue(min);
    			minutePicker.setFormatter(new LonMinuteFormatter(this));
    			secondPicker = (NumberPicker)view.findViewById(R.id.coord_sec);
    			secondPicker.setMinValue(0);
    			secondPicker.setMaxValue(60);
    			secondPicker.setValue((int)seconds);
    			secondPicker.setFormatter(new LonSecondFormatter(this));
    			hundredthsPicker = (NumberPicker)view.findViewById(R.id.coord_sec10);
    			hundredthsPicker.setMinValue(0);
    			hundredthsPicker.setMaxValue(99);
    			hundredthsPicker.setValue(hundredths);
    			hundredthsPicker.setFormatter(new LonFractionSecondFormatter(this));
    			builder.setView(view)
    			// Add action buttons
    			.setTitle(getString(R.string.longitude))
    			.setIcon(R.drawable.ic_marker)
    			.setPositiveButton(R.string.save, new LonPickerOkListener(this))
    			.setNegativeButton(R.string.cancel, new LonPickerCancelListener(this));

    			return builder.create();
    		}	

    		Listener listener;

    		Route.Waypoint waypoint;
    		NumberPicker letterPicker;
    		NumberPicker degreePicker;
    		NumberPicker minutePicker;
    		NumberPicker secondPicker;
    		NumberPicker hundredthsPicker;

    	}

        /**
         * Dialog for one waypoint's name and coordinates. newInstance keeps the route's waypoint
         * as original and builds working, a separate Waypoint on the same route with name,
         * coordinates, distances and bearing copied, so the dialog's values are held apart from
         * the waypoint the list shows. The latitude and longitude rows take clicks through
         * LatEditClickListener and LonEditClickListener; the buttons go to WaypointEditOkListener
         * and WaypointEditCancelListener.
         */
        public static final class WaypointEditDialog extends DialogFragment {
        	public static WaypointEditDialog newInstance(Route.Waypoint wp) {
        		WaypointEditDialog f = new WaypointEditDialog();
        		f.original = wp;
        		// Retained through a rotation: the waypoints are in no saved state.
        		f.setRetainInstance(true);
        		// wp.route.new ties the copy to the waypoint's own route; copying the name with
        		// new String requires wp.name to be non-null.
        		Route.Waypoint cpy = wp.route.new Waypoint(wp.latitude, wp.longitude);
        		cpy.name = new String(wp.name);
        		cpy.distance = wp.distance;
        		cpy.cumulativeDistance = wp.cumulativeDistance;
        		cpy.bearing = wp.bearing;
        		f.working = cpy;
        		return f;
        	}
        	
        	final void setListener(Listener listener) {
        		this.listener = listener;
        	}

        	@Override
        	public final Dialog onCreateDialog(Bundle savedInstanceState) {

        		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        		LayoutInflater inflater = getActivity().getLayoutInflater();

        		// Inflate and set the layout for the dialog
        		// Pass null as the parent view because its going in the dialog layout
        		View view = inflater.inflate(R.layout.waypoint_editor, null);
        		
                nameEdit = (EditText)view.findViewById(R.id.waypoint_name);
                latValue = (TextView)view.findViewById(R.id.wp_lat_value);
        		lonValue = (TextView)view.findViewById(R.id.wp_lon_value);
        		
        		nameEdit.setText(working.name);
        		// Puts the cursor after the existing name so typing appends to it.
        		nameEdit.setSelection(nameEdit.getText().length());
        		// The labels are filled from the working copy as it stands when the dialog is
        		// built.
        		latValue.setText(formatLatitude(working.latitude));
        		lonValue.setText(formatLongitude(working.longitude));
        		
        		latRow = view.findViewById(R.id.wp_lat);
                latRow.setOnClickListener(new LatEditClickListener(this));
                lonRow = view.findViewById(R.id.wp_lon);
                lonRow.setOnClickListener(new LonEditClickListener(this));

        		builder.setView(view)
        		// Add action buttons
        		.setTitle(getString(R.string.edit))
        		.setIcon(R.drawable.ic_marker)
        		.setPositiveButton(R.string.save, new WaypointEditOkListener(this))
        		.setNegativeButton(R.string.cancel, new WaypointEditCancelListener(this));

        		return builder.create();
        	}	

        	Listener listener;
        	Route.Waypoint original;
        	Route.Waypoint working;
           	EditText nameEdit;
           	TextView latValue;
           	TextView lonValue;
            View latRow;
            View lonRow;
        }
        
		/**
		 * Returns the name of the first location in the current zone whose latitude is exactly
		 * equal and whose longitude is equal after normalizeLongitude, or null when none matches.
		 * Because the test is exact double equality, coordinates that differ in the last bit do
		 * not match.
		 */
		private String findLocationName(double latitude, double longitude) {
			Zone currentZone = MainActivity.getCurrentZone();
			for(Zone.Location loc : currentZone.locations) {
				if (loc.latitude == latitude && normalizeLongitude(loc.longitude) == normalizeLongitude(longitude))
					return loc.name;
			}
			return null;
		}
		
		/**
		 * Brings a longitude into the range above -180 up to 180: 370 becomes 10, -10 goes to 350
		 * and back to -10, 190 becomes -170, and both -180 and 180 come out as 180. This lets 350
		 * and -10 compare equal in findLocationName.
		 */
		private static double normalizeLongitude (double longitude) {
			while (longitude >= 360)
				longitude -= 360;
			while (longitude < 0)
				longitude += 360;
			if (longitude > 180) 
				longitude -= 360;
			return longitude;
		}

	/**
	 * Copies the waypoints' latitudes and longitudes into parallel arrays in route order and
	 * passes them with the selected index to gribView.setRoute; an empty route gives empty arrays.
	 */
	static void drawRouteOnMap(Route route, int selected) {
		double[] latitudes = new double[route.waypoints.size()];
		double[] longitudes = new double[route.waypoints.size()];
		int i = 0;
		for(Route.Waypoint wp : route.waypoints) {
			latitudes[i] = wp.latitude;
			longitudes[i] = wp.longitude;
			i++;
		}
		MainActivity.gribView.setRoute(latitudes, longitudes, selected);
	}

	/**
	 * With -1, getView matches no row, so every row gets the transparent background at the next
	 * refresh.
	 */
	static void clearSelection(RouteEditorFragment fragment) {
		fragment.selectedIndex = -1;
	}
    
	/**
	 * Stores a deep copy of the route together with selectedPosition, mode, selectedIndex and the
	 * current cursor. Call it before changing the route so that undo returns to the state before
	 * the change.
	 */
	public final void pushHistory() {
		history.push(new RouteSnapshot(route, selectedPosition, mode, selectedIndex));
	}

	/**
	 * Moves the cursor and, when a waypoint is bound to it, moves that waypoint too, recomputes
	 * distances and refreshes the rows; with selectedPosition -1 only the cursor changes.
	 */
	public final void updateSelectedPosition (double lat, double lng) {
		position.latitude = lat;
		position.longitude = lng;
		if (selectedPosition != -1) {
			Route.Waypoint wp = adapter.getItem(selectedPosition);
			wp.latitude = lat;
			wp.longitude = lng;
			route.updateDistances();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each branch sets the visibility of all eight buttons but binds only the listeners it names;
	 * a button hidden in this mode keeps whatever listener an earlier call gave it. Cancel and
	 * save keep the listeners bound in onCreateView.
	 */
	public final void setMode(int mode) {
		// Every call rebinds the listeners. The same button means different things per mode:
		// addButton gets AddWaypointClickListener in MODE_ADD but StartAddClickListener in MODE_INSERT.
		// This method needs onCreateView to have run first.
		this.mode = mode;
		if (mode == MODE_ADD) {
			addButton.setVisibility(View.VISIBLE);
			endButton.setVisibility(View.VISIBLE);
			removeButton.setVisibility(View.GONE);
			insertButton.setVisibility(View.GONE);
			moveButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.GONE);
			addButton.setOnClickListener(new AddWaypointClickListener(this));
			endButton.setOnClickListener(new EndAddClickListener(this));
		}
		if (mode == MODE_INSERT) {
			addButton.setVisibility(View.VISIBLE);
			endButton.setVisibility(View.GONE);
			removeButton.setVisibility(View.GONE);
			insertButton.setVisibility(View.VISIBLE);
			moveButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(new StartAddClickListener(this));
			insertButton.setOnClickListener(new InsertWaypointClickListener(this));
		}
		if (mode == MODE_EDIT) {
			addButton.setVisibility(View.GONE);
			endButton.setVisibility(View.VISIBLE);
			removeButton.setVisibility(View.VISIBLE);
			insertButton.setVisibility(View.GONE);
			moveButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			editButton.setOnClickListener(new WaypointEditClickListener(this));
			moveButton.setOnClickListener(new MoveWaypointClickListener(this));
			removeButton.setOnClickListener(new DeleteWaypointClickListener(this));
			endButton.setOnClickListener(new EndEditClickListener(this));
		}
		if (mode == MODE_MOVE) {
			addButton.setVisibility(View.GONE);
			endButton.setVisibility(View.VISIBLE);
			removeButton.setVisibility(View.GONE);
			insertButton.setVisibility(View.GONE);
			moveButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			endButton.setOnClickListener(new SaveWaypointClickListener(this));
		}
		if (mode == MODE_VIEW) {
			addButton.setVisibility(View.GONE);
			endButton.setVisibility(View.VISIBLE);
			removeButton.setVisibility(View.GONE);
			insertButton.setVisibility(View.GONE);
			moveButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			endButton.setOnClickListener(new EndViewClickListener(this));
			// Only MODE_VIEW changes the list's choice mode, and onCreateView is the only place
			// that sets single choice, so later setMode calls leave it at none.
			waypointList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		}
	}
	
	/**
	 * Sends the waypoints as parallel latitude and longitude arrays, in route order, together with
	 * the indicator index, cursor coordinates and flag to gribView.showRoute.
	 */
	public final void updateMapRoute(int gpsIndicator, double cursorLat, double cursorLng, boolean gps) {
		double[] latitudes = new double[route.waypoints.size()];
		double[] longitudes = new double[route.waypoints.size()];
		int i = 0;
		for(Route.Waypoint wp : route.waypoints) {
			latitudes[i] = wp.latitude;
			longitudes[i] = wp.longitude;
			i++;
		}
		MainActivity.gribView.showRoute(latitudes, longitudes, gpsIndicator, cursorLat, cursorLng, gps);
	}
	
	/**
	 * One leg between consecutive waypoints, used to find where a new waypoint belongs. index is
	 * the position of start in the route, so an insert goes at index + 1. midpoint is the plain
	 * average of the end coordinates, not a great-circle midpoint, and halfLength is half the
	 * start-to-end distance.
	 */
	private final class Leg {
		Leg(Route route, int index, Route.Waypoint start, Route.Waypoint end) {
			this.start = start;
			this.end = end;
			this.index = index;
			midpoint = route.new Waypoint(start.latitude + (end.latitude - start.latitude)/2, start.longitude + (end.longitude - start.longitude)/2);
			halfLength = start.distanceTo(end)/2; 
		}

		final double distanceTo(Route.Waypoint position) {
			// The code treats Waypoint.distanceTo as nautical miles: times 1851.984 it gives
			// metres, and divided by the 6378137 m earth radius an angle in radians. The asin line
			// is the cross-track distance in metres from position to the great circle through
			// start and end, using bearings converted to radians.
			double centralAngle = start.distanceTo(position)*1851.9840087890625 / 6378137;
			double initBearing = start.bearingTo(position)*Math.PI/180;
			double crossBearing = start.bearingTo(end)*Math.PI/180;
			double distance = Math.abs(Math.asin( Math.sin(centralAngle) * Math.sin(initBearing-crossBearing) )) * 6378137;
			// A point farther from the midpoint than half the leg length gets 99999999, so legs
			// whose span does not reach the point sort after those that do. For a leg of length
			// 10, halfLength is 5, and a point 6 from the midpoint takes the large value even when
			// it lies on the leg's line.
			if (midpoint.distanceTo(position) > halfLength)
				return 99999999;
			return distance;
		}

		Route.Waypoint start;
        Route.Waypoint end;
		Route.Waypoint midpoint;
		int index;
		double halfLength;
	}

	/**
	 * Orders legs by their distanceTo the cursor field, recomputing both distances on every
	 * comparison.
	 */
	private final class LegDistanceComparator implements Comparator {

		@Override
		public final int compare(Object o1, Object o2) {
			Leg leg1 = (Leg)o1;
			Leg leg2 = (Leg)o2;

			// Distances are scaled by 10000 before the int cast, so differences under 0.0001 m
			// count as ties; a Java cast of a huge double saturates at Integer.MAX_VALUE or
			// MIN_VALUE, so the large value still keeps its sign.
			return (int) (leg1.distanceTo(position)*10000 - leg2.distanceTo(position)*10000);
		}
	}

	/**
	 * Undo record. The waypoints are copied field by field into a new Route and list, so later
	 * edits to the live route leave it unchanged; selectedWaypoint holds selectedPosition and
	 * listPosition holds selectedIndex. Copying names with new String requires the route name and
	 * each waypoint name to be non-null.
	 */
	private final class RouteSnapshot {
		RouteSnapshot(Route from, int cursorIndex, int viewMode, int listPosition)	{
			route = new Route();
			route.waypoints = new ArrayList<Route.Waypoint>();
			for(Route.Waypoint wp : from.waypoints) {
				Route.Waypoint newWp = route.new Waypoint(wp.latitude, wp.longitude);
				newWp.name = new String(wp.name);
				newWp.bearing = wp.bearing;
				newWp.distance = wp.distance;
				newWp.cumulativeDistance = wp.cumulativeDistance;
				route.waypoints.add(newWp);
			}
			route.name = new String(from.name);
			selectedWaypoint = cursorIndex;
			this.viewMode = viewMode;
			this.listPosition = listPosition;
			// Captures the fragment's cursor at snapshot time; undo passes it to updateMapRoute.
			cursor = route.new Waypoint(position.latitude, position.longitude);
		}
		Route.Waypoint cursor;
		int selectedWaypoint;
		int viewMode;
		int listPosition;
		Route route;
	}
	
	/**
	 * Closes the editor on the activity, hides the route on the map, centres the target and drops
	 * every undo snapshot; the waypoint list itself is left as it is.
	 */
	public final void clearRoute() {
		mainActivity.setRouteEditorOpen(false);
		MainActivity.gribView.hideRoute();
		mainActivity.setTargetMode(MapLayer.MODE_CENTERED, 0, 0, false);
		history.clear();
	}

	/**
	 * Loads route r of the current zone into the editor in MODE_INSERT. The unit setting is read
	 * before the bounds check, so an index past the end changes only the unit.
	 */
	final void loadRoute(int r) {
		distanceUnit = GlobalSettingsActivity.getInt("DistanceUnit");
		if (r < MainActivity.getCurrentZone().routes.size()) {
			routeIndex = r;
			// Edits go to the object returned by copy(), not to the zone's list entry; because
			// route is a new object, a new adapter over its waypoints must be set on the list.
			route = MainActivity.getCurrentZone().routes.get(r).copy();
	    	adapter = new WaypointAdapter(mainActivity, route.waypoints);
	    	waypointList.setAdapter(adapter);
			mainActivity.setTargetMode(MapLayer.MODE_CENTERED, 0, 0, false);
	    	mainActivity.setRouteEditorOpen(true);
	    	// Distances are recomputed before the refresh so the rows show bearings and running
	    	// totals for the loaded waypoints.
	    	route.updateDistances();
			selectedPosition = -1;
			selectedIndex = -1;
			updateMapRoute(-1, -9997, -9997, true);
			adapter.notifyDataSetChanged();
			setMode(MODE_INSERT);
		}
	}
	
	/**
	 * Asks for the route name. With no current zone it closes the editor instead. A route with an
	 * empty name is offered Route N, with N one more than the zone's route count, so a zone
	 * holding 3 routes suggests Route 4. Save goes to RouteSaveClickListener with the text field
	 * and zone, cancel to RouteNameCancelListener.
	 */
	public final void showRouteNameDialog() {
		// Use the Builder class for convenient dialog construction
		Zone currentZone = MainActivity.getCurrentZone();
		if (currentZone == null) {
			clearRoute();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle(getResources().getString(R.string.name_of_route)) ;

		final EditText input = new EditText(mainActivity);
		if(route.name.length() == 0)
			input.setText("Route " + (currentZone.routes.size()+1));
		else
			input.setText(route.name);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);
		input.setSelection(input.getText().length());
		// Set up the buttons
		builder.setPositiveButton(getResources().getString(R.string.save), 
				new RouteSaveClickListener(this, input, currentZone));
		builder.setNegativeButton("Cancel", new RouteNameCancelListener(this));

		builder.show();
	}


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	argument1 = getArguments().getString("param1");
        	argument2 = getArguments().getString("param2");
        }
        // The host activity must be a MainActivity, or this cast throws ClassCastException; the
        // adapters and dialogs use it as their Context.
        mainActivity = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_route_editor, container, false);
        insertButton = rootView.findViewById(R.id.route_insert); 
         addButton = rootView.findViewById(R.id.route_add);
         endButton = rootView.findViewById(R.id.route_end);
         removeButton = rootView.findViewById(R.id.route_remove);
         moveButton = rootView.findViewById(R.id.route_move);
         editButton = rootView.findViewById(R.id.route_edit);
        cancelButton = rootView.findViewById(R.id.route_cancel);
        saveButton = rootView.findViewById(R.id.route_save);
        // Cancel and save keep these listeners in every mode; setMode binds the others.
        cancelButton.setOnClickListener(new BackClickListener(this));
        saveButton.setOnClickListener(new SaveClickListener(this));
        waypointList = (ListView)rootView.findViewById(R.id.wp_list);
        // The adapter wraps the current route.waypoints list, so edits made in place to that list
        // show after notifyDataSetChanged.
        adapter = new WaypointAdapter(mainActivity, route.waypoints);
        waypointList.setAdapter(adapter);
        waypointList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        waypointList.setSelector(R.color.transparent);
        waypointList.setOnItemClickListener(new WaypointItemClickListener(this));
        return rootView;
    }

    public interface Callbacks {}

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

	/**
	 * Pops the latest snapshot and makes its copy the live route, rebuilding the adapter since the
	 * route object changed, then restores the highlighted row, the cursor-bound waypoint and the
	 * mode, and redraws with the saved cursor. With an empty history it calls clearRoute, which
	 * closes the editor.
	 */
	public final void undo() {
		if (history.size() > 0) {
			RouteSnapshot snapshot = history.pop();
			route = snapshot.route;
			selectedIndex = snapshot.listPosition;
			adapter = new WaypointAdapter(mainActivity, route.waypoints);
			waypointList.setAdapter(adapter);
			waypointList.setSelection(selectedIndex);
			selectedPosition = snapshot.selectedWaypoint;
			setMode(snapshot.viewMode);
			Route.Waypoint cursor = snapshot.cursor;
			updateMapRoute(selectedPosition, cursor.latitude, cursor.longitude, true);
		} else
		clearRoute();
	}
	
	/**
	 * Highlights a waypoint for editing without binding it to the cursor. pushHistory comes first
	 * so undo restores the earlier selection and mode. position is read straight from the waypoint
	 * list, so it must be a valid index.
	 */
	public void selectWP (int position) {
		pushHistory();
		selectedPosition = -1;
		selectedIndex = position;
		setMode(MODE_EDIT);
		adapter.notifyDataSetChanged();
		Route.Waypoint wp = route.waypoints.get(position);
		updateMapRoute(-1, wp.latitude, wp.longitude, true);
		waypointList.setSelection(position);
	}

	/**
	 * Appends a waypoint at the last waypoint's coordinates and binds it to the cursor. The name
	 * uses the count before adding, so a route of 3 waypoints gets Wp3 at index 3. An empty route
	 * is left unchanged.
	 */
	public final void addWaypoint() {
		if (route.waypoints.size() > 0) {
			Route.Waypoint last = route.waypoints.get(route.waypoints.size()-1);
			Route.Waypoint wp = route.new Waypoint(last.latitude, last.longitude);
			wp.name = "Wp" + (route.waypoints.size());
			route.waypoints.add(wp);
			route.updateDistances();
			selectedPosition = route.waypoints.size()-1;
			selectedIndex = route.waypoints.size()-1;
			adapter.notifyDataSetChanged();
			updateMapRoute(selectedPosition, -9999, -9999, true);
	        waypointList.setSelection(adapter.getCount()-1);
		}
	}
	
    /**
     * Copies only the location's name onto the cursor-bound waypoint; its coordinates go to
     * updateMapRoute as the cursor. With no bound waypoint, only the map is updated.
     */
    public final void applyLocation(Zone.Location location) {
	    if (selectedPosition != -1) {
	    	route.waypoints.get(selectedPosition).name = new String(location.name);
	    	adapter.notifyDataSetChanged();
	    	updateMapRoute(selectedPosition, location.latitude, location.longitude, true);
	    } else 
	    	updateMapRoute(-1, location.latitude, location.longitude, true);
    }

	/**
	 * Inserts a waypoint at the cursor into the leg nearest to it, then renames default names by
	 * position. At least two waypoints are needed to form a leg; with fewer, nothing happens.
	 */
	public final void insertNearestWaypoint() {
		if (route.waypoints.size() <= 1)
			return;
	
		ArrayList<Leg> legs = new ArrayList<Leg>();
		for(int i=0; i < route.waypoints.size() - 1; i++) {
			legs.add(new Leg(route, i, route.waypoints.get(i), route.waypoints.get(i+1)));
		}
		// Collections.sort is stable, so among tied legs the lowest index stays first; when every
		// leg returns the large value, the new waypoint goes after waypoint 0.
		Collections.sort(legs, new LegDistanceComparator());
		Leg nearest = legs.get(0);
		Route.Waypoint wp = route.new Waypoint(position.latitude, position.longitude);
		String loc = findLocationName(wp.latitude, wp.longitude);
		if (loc != null)
			wp.name = new String(loc);
		// Index + 1 places the new waypoint between the nearest leg's start and end.
		route.waypoints.add(nearest.index+1, wp);
		int i=0;
		// Renumbers by list position: any name longer than two characters that starts with Wp, and
		// any empty name, becomes Wp followed by its index. With Wp0, Wp1, Wp2 and an empty-named
		// insert after Wp0, the list ends as Wp0, Wp1, Wp2, Wp3. A name such as Wpt North is
		// renamed too, while Wp alone is kept.
		for(Route.Waypoint waypoint : route.waypoints) {
			if (waypoint.name != null && waypoint.name.length() > 2 && waypoint.name.substring(0,2).contentEquals("Wp")) {
				waypoint.name = "Wp" + i;
			}
			if (waypoint.name != null && waypoint.name.length() == 0) 
				waypoint.name = "Wp" + i;
			i++;
		}
		// The new waypoint becomes both the highlighted row and the one bound to the cursor.
		selectedPosition = nearest.index+1;
		selectedIndex = nearest.index+1;
		route.updateDistances();
		adapter.notifyDataSetChanged();
		updateMapRoute(selectedPosition, -9999, -9999, false);
	}

	/**
	 * Starts a fresh route at the map target: two waypoints at the same point, the first named
	 * from a matching location or Wp0 and the second Wp1, with the second bound to the cursor and
	 * the editor in MODE_ADD.
	 */
	public final void newRoute() {
		routeIndex = -1;
		endButton.setVisibility(View.VISIBLE);
		distanceUnit = GlobalSettingsActivity.getInt("DistanceUnit");
		route.name = "";
		history.clear();
		
		double[] latitudes = new double[2];
		double[] longitudes  = new double[2];
		latitudes[0] = MainActivity.gribView.getTargetLat();
		longitudes[0] = MainActivity.gribView.getTargetLon();
		latitudes[1] = latitudes[0];
		longitudes[1] = longitudes[0];
		mainActivity.setTargetMode(MapLayer.MODE_CENTERED, 0, 0, false);
		mainActivity.setRouteEditorOpen(true);
		MainActivity.gribView.showRoute(latitudes, longitudes, 1, -9999, -9999, true);
		
		// Clearing in place keeps the adapter set in onCreateView pointing at this same list.
		route.waypoints.clear();
		Route.Waypoint wp = route.new Waypoint(latitudes[0], longitudes[0]);
		String loc = findLocationName(wp.latitude, wp.longitude);
		if (loc != null)
			wp.name = new String(loc);
		else
			wp.name = "Wp0";
		route.waypoints.add(wp);
		wp = route.new Waypoint(latitudes[0], longitudes[0]);
		wp.name = "Wp1";
		route.waypoints.add(wp);
		route.updateDistances();
		selectedPosition = 1;
		selectedIndex = 1;
		adapter.notifyDataSetChanged();
		setMode(MODE_ADD);
	}

	/**
	 * Change callback that each of the three dialogs stores through setListener.
	 */
	public static interface Listener {
		public void onChanged();
	}
}
