/*
 * Java side of a native grid-editing view. onRenderStart creates the native controller. Grid and
 * area values set before the surface is ready are only stored, and the first onSurfaceResized
 * pushes them to native code, grid first. After that, setters call native code directly.
 * updateGrid relays bounds reported back to it to whichever of two editor activities hosts it.
 */
package com.quariren.android.weather4d;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class GridViewController extends W4DJNIView {
    /**
     * Becomes true only in onSurfaceResized; until then setArea and setGrid overwrite the stored
     * fields, so the last values set before the first resize are the ones sent.
     */
    boolean initialized = false;
    double gridLatMin = -5.0, gridLatMax = 5.0, gridLonMin = -5.0, gridLonMax = 5.0;
    float gridStep = 0.5f;
    double areaLatMin = -5.0, areaLatMax = 5.0, areaLonMin = -5.0, areaLonMax = 5.0;
    
	public GridViewController(Activity activity, Context context) {
		super(context);
		this.activity = activity;
	}
	

    @Override
    public final void onRenderStart() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        
        assetManager = getResources().getAssets();
        // Quick hack to get 1dp to pixel
        float dptopx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics()) + 0.5f;

        nativeController = jniCreateGridController(assetManager, MainActivity.appDataPath, activity.getFilesDir().getAbsolutePath(),
        		metrics.densityDpi, metrics.densityDpi, metrics.widthPixels, metrics.heightPixels, dptopx, nativeController);
    }
    
    public final void setArea(double minLat, double maxLat, double minLon, double maxLon) {
    	if(!initialized) {
    		areaLatMin = minLat;
    		areaLonMin = minLon;
    		areaLatMax = maxLat;
    		areaLonMax = maxLon;
    	} else {
    		jniSetArea(minLat, maxLat, minLon, maxLon, true, nativeController);
    	}
    }
    
    public final void setGrid(double minLat, double maxLat, double minLon, double maxLon, float step) {
    	if(!initialized) {
    		gridLatMin = minLat;
    		gridLonMin = minLon;
    		gridLatMax = maxLat;
    		gridLonMax = maxLon;
    		gridStep = step;
    	} else {
    		jniSetGrid(minLat, maxLat, minLon, maxLon, step, true, nativeController);
    	}
    }
    
    @Override
    public final void onSurfaceResized() {
        // Now that we're up and running, we can initialize grid and area
    	if(!initialized) {
	    	// The stored values are sent with false for the flag that setArea and setGrid pass as
	    	// true, and only once, guarded by initialized.
	    	jniSetGrid(gridLatMin, gridLatMax, gridLonMin, gridLonMax, gridStep, false, nativeController);
	    	jniSetArea(areaLatMin, areaLatMax, areaLonMin, areaLonMax, false, nativeController);
	        initialized = true;
    	}
    }
    
    public final void fitGrid() {
    	// Use animated transition
    	jniFitGrid(true, nativeController);
    }
    
    public void setGridStep(float step) {
    	jniSetGridStep(step, nativeController);
    }
	
    // Update new grid bounds
	public void updateGrid(float minLat, float maxLat, float minLon, float maxLon, float step) {
		// Exact class comparison: subclasses of either activity, or any other host, get no update.
		// The zone editor receives the step too, through setGrid.
		if(activity.getClass() == ZoneEditorActivity.class) ((ZoneEditorActivity)activity).setGrid(minLat, maxLat, minLon, maxLon, step);
		if(activity.getClass() == GridEditorActivity.class) ((GridEditorActivity)activity).applyBounds(minLat, maxLat, minLon, maxLon, step);
	}

}
