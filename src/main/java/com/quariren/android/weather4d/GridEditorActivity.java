/*
 * Lets the user edit a latitude/longitude grid shown in an embedded GridViewControllerFragment,
 * starting from bounds, a step, an optional zone in JSON and an optional model name taken from the
 * launching intent. GridViewController.updateGrid forwards grid changes to applyBounds.
 * applyBounds stores the bounds, shows the step-snapped corners in the action bar title, and shows
 * the zone's estimated size in green or red against a limit chosen from device memory. The Done
 * item returns the four current bounds with RESULT_OK.
 */
package com.quariren.android.weather4d;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.util.Locale;

public class GridEditorActivity extends Activity {
	TextView actionBarTitle;
    private GridViewControllerFragment gridFragment;
    private Zone zone;
    private TextView sizeText;
    private int totalMemory;
    private int sizeLimit;
    private boolean oversized;

	double latMin, latMax, lonMin, lonMax;
	float gridStep;
	
	/**
	 * Truncates decimal degrees to hemisphere, degrees, minutes and seconds; e.g. -12.5 gives "S",
	 * deg -12, fraction 0.5, min 30, seconds 1800-1800=0, so "S12°30'00\"". The letter comes from
	 * the sign, so -0.5 still prints S even though deg is 0.
	 */
	private static String formatLatitude(double v) {
		int deg, min, seconds;
		String ns;
		ns = v < 0 ? "S" : "N";
		deg = (int)v;
		v = Math.abs(v - deg);
		min = (int)(v * 60.0);
		v = v * 3600.0;
		seconds = (int)(v - min * 60);
		
		return String.format(Locale.US, "%s%02d\u00B0%02d'%02d\"",
				ns,
				Math.abs(deg),
				min,
				seconds);
	}
	private static String formatLongitude(double v) {
		// Values above 180 are wrapped into the western half first, so 190 becomes -170 and prints
		// as "W170°00'00\"", with degrees padded to three digits.
		if(v > 180.0) v = v - 360.0;
		int deg, min, seconds;
		String ew;
		ew = v < 0 ? "W" : "E";
		deg = (int)v;
		v = Math.abs(v - deg);
		min = (int)(v * 60.0);
		v = v * 3600.0;
		seconds = (int)(v - min * 60);
		
		return String.format(Locale.US, "%s%03d\u00B0%02d'%02d\"",
				ew,
				Math.abs(deg),
				min,
				seconds);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    // If the view is reloaded because of a layout change, reset the grid.
	    Handler handler = new Handler();
		// Re-sends the stored bounds to the grid 100 ms after the configuration change.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				gridFragment.setGrid(latMin, latMax, lonMin, lonMax, gridStep);
			}
		}, 100);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        totalMemory = AppUtils.readMemTotal();
        // Tiers by readMemTotal: below 1000 the limit is 12, from 1000 it is 40, from 2000 it is
        // 80; applyBounds compares it with the size in units of 1000*1024 bytes.
        sizeLimit = 12; // < 1000 limit max size to 12Mb (low end devices)
        if (totalMemory >= 1000) sizeLimit = 40;
        if (totalMemory >= 2000) sizeLimit = 80;
        
        // getIdentifier returns 0 when the name is unknown, and the lookup may also find no view;
        // either way actionBarTitle stays null and the styling here and the corner text in
        // applyBounds are skipped.
        int resId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (resId>0) actionBarTitle = (TextView) findViewById(resId);
        if (actionBarTitle != null) {
        	actionBarTitle.setSingleLine(false);
        	actionBarTitle.setMaxLines(2);
        	actionBarTitle.setTypeface(Typeface.MONOSPACE);
        	actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        	actionBarTitle.setTextColor(getResources().getColor(R.color.holo_blue_light));
        }
        
        // Set ActionBar's Back button as a toggle button
        ActionBar mainActionBar = getActionBar();
        mainActionBar.setDisplayHomeAsUpEnabled(true);
        					    
		// Apply custom Status bar
		GlobalSettingsActivity.applyStatusBar(this);
		
        // Set main interface
        setContentView(R.layout.activity_grid_editor);

		// The fragment is declared in the layout, so it can only be found after setContentView.
		gridFragment = (GridViewControllerFragment)getFragmentManager()
				.findFragmentById(R.id.zone_editor_grid_view_controller);

   	 	sizeText = (TextView) findViewById(R.id.text_gribs_size);
        
   	 	// Apply Settings from Previous Activity
        Bundle extras = getIntent().getExtras();
        
        // Without extras the bounds and step stay 0 and zone stays null, so applyBounds will skip
        // the size display.
        if(extras != null) {
            latMin = extras.getDouble("LatMin");
            latMax = extras.getDouble("LatMax");
            lonMin = extras.getDouble("LonMin");
            lonMax = extras.getDouble("LonMax");
            gridStep = extras.getFloat("GridStep");
            
    		// Besides the direct setGrid below, the same bounds are sent again 100 ms later on
    		// this thread's looper.
    		Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				gridFragment.setGrid(latMin, latMax, lonMin, lonMax, gridStep);
    			}
    		}, 100);
    		
            // The zone is kept so that applyBounds can write new bounds into it and re-estimate
            // its size.
            String json = extras.getString("JSonZone");
            if (json != null) {
	            com.google.gson.Gson gson = new com.google.gson.Gson();
	            zone = gson.fromJson(json, Zone.class);
            }
        }
        
		if (gridFragment != null) {
			// A model name limits the area to that model's bounds from the catalog; otherwise the
			// whole globe is the area. The area is set before the grid.
			String modelName = extras != null ? extras.getString("ModelName") : null;
			if (modelName!=null) {
				ModelCatalog catalog = ModelCatalog.getModelCatalog(this);
				ModelCatalog.Model model = catalog.findModel(modelName);
				gridFragment.setArea(model.latMin, model.latMax, model.lonMin, model.lonMax);
			} else gridFragment.setArea(-90.0, 90.0, -180.0, 180.0);
			gridFragment.setGrid(latMin, latMax, lonMin, lonMax, gridStep);				
		}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.grid_editor, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			//  Go back to previous view
			case android.R.id.home: {
			    onBackPressed();
			}
			break;
			case R.id.action_fit_grid: {
				gridFragment.fitGrid();
			}
			break;
			// Only the four bounds are returned; the step is not put into the result.
			case R.id.action_done: {
	            Intent conf = new Intent();
	            conf.putExtra("LatMin", latMin);
	            conf.putExtra("LatMax", latMax);
	            conf.putExtra("LonMin", lonMin);
	            conf.putExtra("LonMax", lonMax);
	            setResult(RESULT_OK, conf);
	            finish();
				}
			break;
			default:
			break;
		}
		return true;
	}
	
	
	public final void applyBounds(double latMin, double latMax, double lonMin, double lonMax, double step) {
		
		// The zone is updated in place so that estimateSize below reflects the new bounds.
		if(zone != null) {
			zone.latMin = latMin;
			zone.latMax = latMax;
			zone.lonMin = lonMin;
			zone.lonMax = lonMax;
		}
		
		this.latMin = latMin;
		this.latMax = latMax;
		this.lonMin = lonMin;
		this.lonMax = lonMax;
		
		// Snaps the corners to the step. E.g. latMin 10.3, latMax 20.9, step 0.5: height
		// floor(10.6/0.5)=21 gives 10.5, min corner floor(20.6)=20 gives 10.0, max corner
		// 10.0+10.5=20.5.
		double lonWidth = (float)(Math.floor((lonMax - lonMin) / step) * step);
		double latHeight = (float)(Math.floor((latMax - latMin) / step) * step);
		
		double latPt = (float)(Math.floor(latMin / step) * step);
		double lonPt = (float)(Math.floor(lonMin / step) * step);
		String minCorner = "" + formatLatitude(latPt) + " " + formatLongitude(lonPt);
		latPt += latHeight;
		lonPt += lonWidth;
		String maxCorner = "" + formatLatitude(latPt) + " " + formatLongitude(lonPt);
		// Without the action bar's title view the corners are not shown.
		if (this.actionBarTitle != null) this.actionBarTitle.setText(minCorner + "\n" + maxCorner);
		
		if(zone != null) {
			int zoneSize = zone.estimateSize();
			String sizeString = "";
			// Below 1024*1000 bytes the size shows as whole KB (integer division by 1024); above,
			// as MB with one decimal, e.g. 2,048,000 bytes gives "2.0".
			if(zoneSize < 1024*1000) {
				sizeString = "" + (zoneSize / 1024) + " " + getResources().getString(R.string.kb);
			} else {
				sizeString = String.format(Locale.US, "%.01f %s", (float)zoneSize / (1024*1000.0f),
						getResources().getString(R.string.mb));
			}
			// Integer division truncates first, so with a limit of 12 a size of 12.9 units is
			// still green and 13 units turns red.
			oversized = zoneSize / (1000*1024) > sizeLimit;
			if(sizeText != null) {
				sizeText.setText(sizeString);
				if (oversized)
					sizeText.setTextColor(Color.RED);
				else sizeText.setTextColor(Color.GREEN);
			}
		}
	}
}
