/*
 * Edits one weather zone, a latitude/longitude rectangle plus an ordered list of forecast models,
 * and returns it to the calling activity as JSON. onCreate builds the zone in one of three ways: a
 * default square for a new zone, the intent's JSON for an edit, or the saved state after a
 * restart. It then wires the drag-sort model list, the model editor fragment and the optional grid
 * view fragment. The models catalog and the grid editor report back through onActivityResult,
 * which updates mZone and calls setGrid. setGrid refreshes the corner labels and the size estimate
 * that gates the Done action.
 */
package com.quariren.android.weather4d;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;
import com.google.gson.Gson;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ZoneEditorActivity extends Activity
{

	/**
	 * Zone under edit; the list adapter wraps mZone.models itself, so adapter insert/remove calls
	 * change the zone's model list directly.
	 */
	Zone mZone;

	private TextView   mEstimatedSize;

	/**
	 * This view and mEstimatedSize may be missing from a given layout; updateSize writes to
	 * whichever exists.
	 */
	private TextView   mZoneEstimatedSize;
	/**
	 * Size limit in the units of updateSize's size/1024000 comparison, chosen in onCreate from
	 * mTotalMemory.
	 */
	private int        mMaxSize;
	private int        mTotalMemory;
	private EditText   mZoneName;
    TextView mCoordinates1;
    TextView mCoordinates2;
    /**
     * Set by updateSize when the estimate exceeds mMaxSize; while true, Done refuses to return the
     * zone.
     */
    private boolean mSizeFlag;
	/**
	 * Row currently highlighted. getView colours it and pushes its model into the editor fragment.
	 */
	int mSelectedIndex = 0;
	/**
	 * Position of the zone in the caller's list, handed back unchanged with the result; stays 0
	 * for a new zone.
	 */
	private int        mIndex          = 0;

	ModelArrayAdapter  mModelListAdapter;
	private             DragSortListView     mModelListView;
	GridViewControllerFragment mGridViewControllerFragment;
	ModelEditorFragment        mModelEditorFragment;


	/** Return the last known location of the enabled providers, trying the last provider first */
	private Location getLocation()
	{
	    Location location = null;
	    LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
	    List<String> providers = locationManager.getProviders(true);
	    // Walks the enabled providers from the end of the list and stops at the first cached fix;
	    // returns null when none has one, and onCreate then falls back to a ±10° square.
	    for (int i=providers.size()-1; i>=0; i--)
	    {
	      location = locationManager.getLastKnownLocation(providers.get(i));
	      if (location != null) break;
	    }
	    return location;
	}

	/**
	 * Truncates rather than rounds to degrees, minutes and seconds, and shows the sign only as the
	 * hemisphere. Example: -12.5 gives degrees -12, fraction 0.5, 30 min, 0 s, so "S 12°30'00\"".
	 * -0.5 casts to 0 degrees but still reads "S 00°30'00\"", because the hemisphere is taken from
	 * the input.
	 */
	static String latitudeToString(double latitude)
	{
		int degrees = (int)latitude;
		double fraction = Math.abs(latitude - degrees);
		int min = (int)(fraction * 60);
		int sec = (int)(fraction * 3600 - min * 60);
	    String hem = (latitude < 0) ? "S" : "N";
	    return String.format(Locale.US, "%s %02d°%02d'%02d\"", hem, Math.abs(degrees), min, sec);
	}

	static String longitudeToString(double longitude)
	{
		// Values above 180 wrap into the western half, e.g. 190 becomes -170 and prints "W
		// 170°00'00\""; degrees are padded to three digits.
		if (longitude > 180) longitude -= 360;
		int degrees = (int)longitude;
		double fraction = Math.abs(longitude - degrees);
		int min = (int)(fraction * 60);
		int sec = (int)(fraction * 3600 - min * 60);
	    String hem = (longitude < 0) ? "W" : "E";
	    return String.format(Locale.US, "%s %03d°%02d'%02d\"", hem, Math.abs(degrees), min, sec);
	}

	/**
	 * Depth-first search by exact name: the group's own models first, then each nested group in
	 * turn. The first match wins and null means no match.
	 */
	ModelCatalog.Model findModel(ModelCatalog.GroupModels group, String name)
	{
		for (ModelCatalog.Model m : group.models)
		{
			if (m.name.contentEquals(name)) return m;
		}
		for (ModelCatalog.GroupModels g : group.groups)
		{
			ModelCatalog.Model m = findModel(g, name);
			if (m != null) return m;
		}
		return null;
	}

	/**
	 * Searches every top-level group of the catalog returned by ModelCatalog.getModelCatalog.
	 */
	ModelCatalog.Model findModel(String name)
	{
		ModelCatalog catalog = ModelCatalog.getModelCatalog(this);
		for (ModelCatalog.GroupModels g : catalog.getCatalog().groups)
		{
			ModelCatalog.Model m = findModel(g, name);
			if (m != null) return m;
		}
		return null;
	}

    /**
     * Used when merging a catalog pick so that a model already in the zone keeps its edited
     * settings instead of being added twice.
     */
    boolean hasModel(String name)
    {
    	for (Zone.Model model : mZone.models)
    	{
    		if (model.name.contentEquals(name)) return true;
    	}
    	return false;
    }

	static final int    PICK_MODELS_REQUEST = 1;  // The request code
	static final int    CREATE_ZONE_REQUEST = 2;  // The request code
	static final int    EDIT_ZONE_REQUEST   = 3;  // The request code
	static final int    EDIT_GRID_REQUEST   = 4;  // The request code
    /**
     * Grid editor results replace the zone bounds. Catalog results replace the zone's model set
     * and reset the selection to the first model.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Check which request we're responding to
		if (requestCode == EDIT_GRID_REQUEST)
		{
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				// The grid editor returns the new zone bounds
				double latMin = data.getDoubleExtra("LatMin", -15);
				double latMax = data.getDoubleExtra("LatMax", 15);
				double lonMin = data.getDoubleExtra("LonMin", -15);
				double lonMax = data.getDoubleExtra("LonMax", 15);
				double gridStep;
				// The grid step comes from the selected model, or 0.5 when the zone has no models.
				if (mModelListAdapter.getCount() > 0) gridStep = mModelListAdapter.getItem(mSelectedIndex).gridStep;
				else gridStep = 0.5f;
				// The assignments store the new bounds in mZone before setGrid runs, and setGrid
				// stores them again.
				setGrid(mZone.latMin = latMin, mZone.latMax = latMax,
						mZone.lonMin = lonMin, mZone.lonMax = lonMax,
						gridStep);
			}
		}
		if (requestCode == PICK_MODELS_REQUEST)
	    {
	        // Make sure the request was successful
	        if (resultCode == RESULT_OK)
	        {
	            // The catalog returns the names of the selected models
	            String[] names = data.getStringArrayExtra("ModelsSelected");
	            // New names are appended in the order returned. Names the catalog does not know
	            // are skipped.
	            for (String name : names)
	            {
	            	if (hasModel(name)) continue;
	            	ModelCatalog.Model m = findModel(name);
	            	if (m != null)
	            	{
	            		Zone.Model mm = mZone.new Model();
	            		mm.name = m.name;
	            		mm.url = m.url;
	            		// A shallow copy, so adding or removing parameters on the zone's model
	            		// leaves the catalog's list untouched.
	            		mm.params = (ArrayList<String>) m.codeParameters.clone();
	            		mm.timespan = m.timespan;
	            		mm.timeStep = m.timeStep;
	            		mm.gridStep = m.gridStep;
	            		mZone.models.add(mm);
	            	}
	            }
	            // Models missing from the returned names are first collected and then removed,
	            // because removing inside the for-each over mZone.models would throw
	            // ConcurrentModificationException.
	            ArrayList<Zone.Model> rem = new ArrayList<Zone.Model>();
	            for (Zone.Model model : mZone.models)
	            {
	            	boolean found = false;
		            for (String name : names)
		            {
		            	if (model.name.contentEquals(name))
		            	{
		            		found = true;
		            		break;
		            	}
		            }
		            if (!found) rem.add(model);
	            }
	            for (Zone.Model model : rem)
	            {
	            	mZone.models.remove(model);
	            }
	        }
			// This runs for a cancelled pick too, so the list is redrawn and the selection returns
			// to the first model either way.
			mModelListAdapter.notifyDataSetChanged();
			AppUtils.setListViewHeightToContent(mModelListView);
			if (mZone.models.size() > 0)	// Select the first item if there are models
			{
				mSelectedIndex = 0;
				mModelListAdapter.notifyDataSetChanged();
				Zone.Model mm = mModelListAdapter.getItem(0);
				mModelEditorFragment.setModel(mm);
				// The grid is recomputed with the first model's step. Corners and size therefore
				// match that model's resolution.
				float gridStep = mModelListAdapter.getItem(0).gridStep;
				setGrid(mZone.latMin, mZone.latMax,
						mZone.lonMin, mZone.lonMax,
						gridStep);
    			if (mGridViewControllerFragment != null)
    			{
    				mGridViewControllerFragment.setGridStep(gridStep);
    				final ModelCatalog.Model model = findModel(mm.name);
    		        // setArea is posted to run 100 ms later on this thread's queue, after
    		        // setGridStep has been applied. It sets the area to the model's catalog
    		        // coverage.
    		        Handler handler = new Handler();
    		        handler.postDelayed(new Runnable()
    		        {
    					@Override
    					public void run()
    					{
    				        mGridViewControllerFragment.setArea(model.latMin, model.latMax, model.lonMin, model.lonMax);
    					}
    		        }, 100);
    			}
			}
			else
			{
				mModelEditorFragment.setModel(null);
			}
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Get total memory
		mTotalMemory = AppUtils.readMemTotal();
		// Get max size for this platform
		mMaxSize = 12;	// below 512MB
		// Thresholds are in the units returned by readMemTotal. Example: 1024 gives 40, since it
		// passes 512 and 900 but not 1900.
		if (mTotalMemory >= 512) mMaxSize = 20;	// 512MB or more
		if (mTotalMemory >= 900) mMaxSize = 40;	// 1GB or more
		if (mTotalMemory >= 1900) mMaxSize = 80;	// 2GB or more
		if (mTotalMemory >= 2800) mMaxSize = 160;	// about 3GB or more

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_editor);

		mCoordinates1 = (TextView)findViewById(R.id.zone_editor_coordinates1);
		mCoordinates2 = (TextView)findViewById(R.id.zone_editor_coordinates2);

		mModelListView  = (DragSortListView)findViewById(R.id.zone_model_listView);
		mZoneName       = (EditText)findViewById(R.id.zone_editor_name);
		mEstimatedSize  = (TextView)findViewById(R.id.estimated_size);
		mZoneEstimatedSize  = (TextView)findViewById(R.id.text_gribs_size);

		// Get grid view fragment
		mGridViewControllerFragment = (GridViewControllerFragment)getFragmentManager().findFragmentById(R.id.zone_editor_grid_view_controller);
		// The grid fragment may be absent from the layout and is null-checked throughout. The
		// model editor fragment is used unchecked.
		mModelEditorFragment        = (ModelEditorFragment)getFragmentManager().findFragmentById(R.id.model_editor_fragment);

		// Enable up navigation
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		GlobalSettingsActivity.applyStatusBar(this);

		// If this is not a restart, manage the intent that launched this activity.
		Bundle extra = getIntent().getExtras();
		// Saved state takes precedence: the restore block below runs after either of these
		// branches and replaces mZone.
		if (extra == null && savedInstanceState == null)
		{
			actionBar.setTitle(R.string.zone_editor_create_zone);

			mZone = new Zone();

			// As it is a new zone, use a 10 degree square around the current location as the default.
			Location loc = getLocation();
			if (loc != null)
			{
				// A 10° square centred on the last fix, with coordinates narrowed to float
				// precision.
				mZone.latMin = (float)loc.getLatitude() - 5;
				mZone.latMax = (float)loc.getLatitude() + 5;
				mZone.lonMin = (float)loc.getLongitude() - 5;
				mZone.lonMax = (float)loc.getLongitude() + 5;
			}
			else
			{
				mZone.latMin = -10;
				mZone.latMax = +10;
				mZone.lonMin = -10;
				mZone.lonMax = +10;
			}
		}
		else if (extra != null && savedInstanceState == null)
		{
			actionBar.setTitle(R.string.zone_editor_edit_zone);
			// We received a bundle from the activity that called us, so extract the info we need to instantiate the zone editor
			int zoneIndex = extra.getInt("ZoneIndex", -1);
			String jsonZone = extra.getString("JSonZone");
			if (zoneIndex != -1 && jsonZone != null)
			{
				mIndex = zoneIndex;
				// The zone arrives as JSON, and the index is kept so the caller can put the result
				// back in the same slot.
				mZone = new Gson().fromJson(jsonZone, Zone.class);
				EditText editText = (EditText) findViewById(R.id.zone_editor_name);
				editText.clearFocus();
				editText.setText(mZone.name);
			}
		}

		if (savedInstanceState != null)
		{
			actionBar.setTitle(R.string.zone_editor_edit_zone);
			// Restore from the bundle
			String jsonZone = savedInstanceState.getString("JSonZone");
			mZone = new Gson().fromJson(jsonZone, Zone.class);
			mZoneName.clearFocus();
			mZoneName.setText(mZone.name);
			// Selection and zone index come back from the keys written in onSaveInstanceState.
			mSelectedIndex = savedInstanceState.getInt("ModelSelected", 0);
			mIndex = savedInstanceState.getInt("ZoneIndex", 0);
		}

		// Ensure that the zone has a name
		if (mZone.name == null) mZone.name = "";

		mModelListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);	// Allow only one item selected
		// Sharing mZone.models means drops and removals reorder or shrink the zone itself.
		mModelListAdapter   = new ModelArrayAdapter(this, R.layout.model_item, mZone.models);
		mModelListView.setAdapter(mModelListAdapter);
		mModelListView.setDropListener(onDrop);
		mModelListView.setRemoveListener(onRemove);

        DragSortController controller = new DragSortController(mModelListView);
        controller.setDragHandleId(R.id.model_item_container);
        // Swipe removal is off on this controller. Sorting starts as soon as a row's container is
        // pressed.
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitModeOnDown();

		mModelListView.setFloatViewManager(controller);
		mModelListView.setOnTouchListener(controller);
		mModelListView.setDragEnabled(true);

		mModelListView.setOnItemClickListener(new DragSortListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A tap makes the row the selection and re-renders the list. The editor, the grid
				// step and the area then follow that model.
				mSelectedIndex = position;
				mModelListAdapter.notifyDataSetChanged();
				mModelEditorFragment.setModel(mModelListAdapter.getItem(position));
				float gridStep = mModelListAdapter.getItem(position).gridStep;
				setGrid(mZone.latMin, mZone.latMax,
						mZone.lonMin, mZone.lonMax,
						gridStep);
    			if (mGridViewControllerFragment != null)
    			{
    				mGridViewControllerFragment.setGridStep(gridStep);
    				Zone.Model mm = mModelEditorFragment.getModel();
    				final ModelCatalog.Model model = findModel(mm.name);
    				mGridViewControllerFragment.setArea(model.latMin, model.latMax, model.lonMin, model.lonMax);
    			}
			}
		});

		// Starting models catalog activity
		ImageView addModel = (ImageView)findViewById(R.id.zone_editor_add_model);
		addModel.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Create intent to pick models
				Intent intent = new Intent(ZoneEditorActivity.this, ModelsCatalogActivity.class);
				// Current names are passed so the catalog starts with them selected. Its answer is
				// treated as the complete new set.
				String[] sel = new String[mZone.models.size()];
				for(int i=0; i<mZone.models.size(); i++){
					sel[i] = mZone.models.get(i).name;
				}
				intent.putExtra("ModelsSelected", sel);
				// Activity is started with requestCode to pick models catalog
				startActivityForResult(intent, PICK_MODELS_REQUEST);
				return;
			}
        }));

		ImageView fitGrid = (ImageView)findViewById(R.id.zone_editor_fit_grid);
		// The fit button is only wired when the grid fragment exists.
		if (mGridViewControllerFragment != null)
		fitGrid.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mGridViewControllerFragment.fitGrid();
			}
        }));

		ImageView editGrid = (ImageView)findViewById(R.id.zone_editor_edit_grid);
		if (editGrid != null)
		editGrid.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ZoneEditorActivity.this, GridEditorActivity.class);
				intent.putExtra("LatMin", mZone.latMin);
				intent.putExtra("LatMax", mZone.latMax);
				intent.putExtra("LonMin", mZone.lonMin);
				intent.putExtra("LonMax", mZone.lonMax);
				// The grid editor gets the bounds, the whole zone as JSON and the selected model's
				// step (0.5 without models). The model name is sent only when a model exists.
				intent.putExtra("JSonZone", mZone.toJson());
				float gridStep;
				if (mModelListAdapter.getCount() > 0) gridStep = mModelListAdapter.getItem(mSelectedIndex).gridStep;
				else gridStep = 0.5f;
				intent.putExtra("GridStep", gridStep);
				if (mModelListAdapter.getCount() > 0) intent.putExtra("ModelName", mModelListAdapter.getItem(mSelectedIndex).name);
				startActivityForResult(intent, EDIT_GRID_REQUEST);
				return;
			}
        });

		// Re-size the list view to fit the number of items
		AppUtils.setListViewHeightToContent(mModelListView);
		// Set the grid
		float gridStep = 0.5f;
		// The initial grid uses the first model's step, even when a restored selection points
		// elsewhere.
		if (mModelListAdapter.getCount() > 0) gridStep = mModelListAdapter.getItem(0).gridStep;

		setGrid(mZone.latMin, mZone.latMax, mZone.lonMin, mZone.lonMax, gridStep);

		if (mGridViewControllerFragment != null)
		{
			mGridViewControllerFragment.setGrid(mZone.latMin, mZone.latMax, mZone.lonMin, mZone.lonMax, gridStep);
			if (mModelListAdapter.getCount() > 0)
			{
				Zone.Model mm = mModelEditorFragment.getModel();
				ModelCatalog.Model m = findModel(mm.name);
				mGridViewControllerFragment.setArea(m.latMin, m.latMax, m.lonMin, m.lonMax);
			}
			else
			{
				mGridViewControllerFragment.setArea(-90.0, 90.0, -180.0, 180.0);
			}
		}
	}

	private DragSortListView.DropListener onDrop =
			new DragSortListView.DropListener()
			{
				@Override
				public void drop(int from, int to)
				{
					// Dropping a row in place changes nothing and skips the save.
					if (from != to)
					{
						Zone.Model item = mModelListAdapter.getItem(from);
						// Remove-then-insert through the adapter moves the model inside
						// mZone.models and refreshes the list.
						mModelListAdapter.remove(item);
						mModelListAdapter.insert(item, to);
						// Update the configuration file
						Zones.save();
					}
				}
			};

	private DragSortListView.RemoveListener onRemove =
			new DragSortListView.RemoveListener()
			{
				@Override
				public void remove(int which)
				{
					Zone.Model item = mModelListAdapter.getItem(which);
					// Example with three rows and row 2 selected: removing row 0 moves the index
					// to 1, the same model. Removing row 2 leaves a count of 2 equal to the index,
					// so it becomes 1.
					mModelListAdapter.remove(item);
					// The selection follows its row, and moves up when the selected last row is removed
					if ((which < mSelectedIndex || mSelectedIndex == mModelListAdapter.getCount()) && mSelectedIndex > 0) mSelectedIndex--;
					// The editor, the grid and the size follow the new selection, or the empty list
					if (mModelListAdapter.getCount() > 0) mModelListView.performItemClick(null, mSelectedIndex, 0);
					else
					{
						mModelEditorFragment.setModel(null);
						// With the list empty, the corners and size are recomputed with the
						// default 0.5 step.
						setGrid(mZone.latMin, mZone.latMax, mZone.lonMin, mZone.lonMax, 0.5f);
					}
					// Update the configuration file
					Zones.save();
				}
			};

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.zone_editor, menu);
		return true;
	}

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
    	switch (item.getItemId())
    	{
        case android.R.id.home:
        	// The Up button behaves like the Back button
        	onBackPressed();
        	return true;

    	case R.id.action_done:
    		// Gather zone data and return it to the caller
    		mZone.name = mZoneName.getText().toString();
    		// Checks run in order: size, then name, then models. Each failure shows a dialog with
    		// only Cancel and returns false, leaving the editor open.
    		if (mSizeFlag)
			{
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.unable_to_create_zone))
						.setMessage(getResources().getString(R.string.exceeds_size))
						.setNegativeButton(
								getResources().getString
										(R.string.
												cancel),
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog,	int which)
											{
											}
										}).show();
				return false;
			}

			if (mZone.name.isEmpty())
			{
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.unable_to_create_zone))
						.setMessage(getResources().getString(R.string.no_name))
                        .setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                }).show();
                return false;
            }

			if (mZone.models.size() == 0)
			{
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.unable_to_create_zone))
						.setMessage(getResources().getString(R.string.no_model))
                        .setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                }).show();
                return false;
            }

    		mZone.name = mZoneName.getText().toString();

			// Only a zone without a creation date gets one, so an edited zone keeps its baseName.
			// baseName is milliseconds since the epoch, as text.
			if (mZone.createDate == null)
			{
				// Set creation date
				Date now = new Date();
				mZone.createDate = now.toString();
				mZone.baseName = "" + now.getTime();
			}

    		// Create city list file
    		W4DJNIView.jniGenCities(getFilesDir().getAbsolutePath() + "/GRIBs/" + mZone.baseName + ".ct", getFilesDir().getAbsolutePath(), mZone.latMin, mZone.latMax, mZone.lonMin, mZone.lonMax);
    		// Return bundle with zone data
    		Intent intent = new Intent();
    		// The caller receives the zone JSON and the unchanged index.
    		intent.putExtra("Zone", mZone.toJson());
    		intent.putExtra("ZoneIndex", mIndex);
    		setResult(RESULT_OK, intent);
    		finish();
    		return true;

    	}
    	// Any other menu item is reported as handled without further action.
    	return true;
    }

	/**
	 * Each row shows the model name and its estimated download size for the current zone bounds,
	 * and highlights the selected row.
	 */
	class ModelArrayAdapter extends ArrayAdapter<Zone.Model>
	{
	    Context context;

	    public ModelArrayAdapter(Context context, int textViewResourceId, List<Zone.Model> objects)
	    {
	        super(context, textViewResourceId, objects);
	        this.context = context;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	View retView;
	        final Zone.Model model = getItem(position);
	        if (convertView == null)
	        {
	        	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	        	retView = inflater.inflate(R.layout.model_item, parent, false);
	        }
	        else retView = convertView;
			TextView name = (TextView)retView.findViewById(R.id.model_item_name);
			name.setText(model.name);

			TextView size = (TextView)retView.findViewById(R.id.model_item_size);
			int s = model.estimateSize(mZone.latMin, mZone.latMax, mZone.lonMin, mZone.lonMax);

			String s1;
			// Below 1,024,000 the size is shown in whole KB through integer division by 1024, e.g.
			// 512000 gives "500 KB". Otherwise it is shown in MB with one decimal, e.g. 2048000
			// gives "2.0 MB".
			if (s < 1000.f*1024) s1 = "" + (s/1024) + " " + getResources().getString(R.string.kb);
			else s1 = String.format(Locale.US, "%.01f %s", s/(1024.f*1000), getResources().getString(R.string.mb));
			size.setText(s1);

			LinearLayout selectIndicator = (LinearLayout)retView.findViewById(R.id.model_item_select_indicator);
			if (position == mSelectedIndex)
			{
				selectIndicator.setBackgroundResource(R.color.blue_light);
				// Every render of the selected row pushes its model into the editor fragment
				// again.
				mModelEditorFragment.setModel(mModelListAdapter.getItem(position));
			}
			else
			{
				selectIndicator.setBackgroundResource(R.color.transparent);
			}
	        return retView;
	    }
	    @Override
	    public boolean hasStableIds() {
	        return true;
	    }
	}

	/**
	 * Refreshes the row sizes, the list height and the total, then resets the grid step and area
	 * from the editor's current model.
	 */
	void onModelChanged()
	{
		// Update interface
		mModelListAdapter.notifyDataSetChanged();
        AppUtils.setListViewHeightToContent(mModelListView);
		updateSize();
		if (mGridViewControllerFragment != null)
		{
			Zone.Model mm = mModelEditorFragment.getModel();
			mGridViewControllerFragment.setGridStep(mm.gridStep);
			ModelCatalog.Model model = findModel(mm.name);
			mGridViewControllerFragment.setArea(model.latMin, model.latMax, model.lonMin, model.lonMax);
		}
	}

	/**
	 * Everything onCreate's restore branch needs: the zone as JSON, its index and the selected
	 * row.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Save index
		outState.putInt("ZoneIndex", mIndex);
		// Save selected index
		outState.putInt("ModelSelected", mSelectedIndex);
		// Save the zone data as bundle
		outState.putString("JSonZone", mZone.toJson());
	}

	/**
	 * mZone keeps the exact bounds; only the displayed corners are snapped. The minimum is floored
	 * to a multiple of the step, and the span is floored to whole steps. Example with step 0.5:
	 * latitudes 3.3..8.9 give a span of floor(11.2)·0.5 = 5.5 and a minimum of floor(6.6)·0.5 =
	 * 3.0, so the labels show N 03°00'00" and N 08°30'00".
	 */
	public void setGrid(double latMin, double latMax, double lonMin, double lonMax, double gridStep)
	{
		mZone.latMin = latMin;
		mZone.latMax = latMax;
		mZone.lonMin = lonMin;
		mZone.lonMax = lonMax;
		float latSize = (float)(Math.floor((latMax-latMin) / gridStep) * gridStep);
		float lonSize = (float)(Math.floor((lonMax-lonMin) / gridStep) * gridStep);
		latMin = (float)(Math.floor(latMin / gridStep) * gridStep);
		lonMin = (float)(Math.floor(lonMin / gridStep) * gridStep);

	    mCoordinates1.setText(latitudeToString(latMin) + " " + longitudeToString(lonMin));
	    double gLatMax = latMin + latSize;
	    double gLonMax = lonMin + lonSize;
	    mCoordinates2.setText(latitudeToString(gLatMax) + " " + longitudeToString(gLonMax));
	    
	    // Row sizes depend on the bounds, so the list is redrawn before the total is recomputed.
	    mModelListAdapter.notifyDataSetChanged();
	    AppUtils.setListViewHeightToContent(mModelListView);
	    updateSize();
	}

	void updateSize()
	{
		// The whole-zone estimate formatted with the same KB/MB rule as the list rows.
		int size = mZone.estimateSize();
		// Convert size to string
		String s;
		if (size < 1000.f*1024)	s = "" + (size/1024) + " " + getResources().getString(R.string.kb);
		else s = String.format(Locale.US, "%.01f %s", size/(1024.f*1000), getResources().getString(R.string.mb));

		// The comparison uses integer division. With mMaxSize 40, a size of 41,000,000 gives 40
		// and passes even though it shows "40.0 MB"; 45,000,000 gives 43, which sets the flag.
		if (size/1024000 > mMaxSize) mSizeFlag = true;
		else mSizeFlag = false;

		// Display size on TextView
		if (mEstimatedSize != null)
		{
			// Red marks a zone Done will refuse, green one within the limit. Both size views get
			// the same text and colour.
			mEstimatedSize.setText(s);

			// If size exceeds the maximum size then color it red
			if (mSizeFlag)
			{
				mEstimatedSize.setTextColor(Color.RED);
			}
			else
			{
				mEstimatedSize.setTextColor(Color.GREEN);
			}
		}

		if (mZoneEstimatedSize != null)
		{
			mZoneEstimatedSize.setText(s);
			// If size exceeds the maximum size then color it red
			if (mSizeFlag)
			{
				mZoneEstimatedSize.setTextColor(Color.RED);
			}
			else
			{
				mZoneEstimatedSize.setTextColor(Color.GREEN);
			}
		}
	}

}
