/*
 * Resets the map, target mode and model panels, shows a loading dialog, then loads each model of
 * the current zone in parallel. One ModelLoadRunnable per model that has a path goes to a pool
 * sized to the core count. An ExecutorAwaitThread then waits for that pool and posts
 * LoadCompleteRunnable, which dismisses the dialog. The view, menu and text changes here expect to
 * run where views may be touched.
 */
package com.quariren.android.weather4d;

import android.app.ProgressDialog;
import android.view.MenuItem;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class GribLoadStarter implements Runnable {
	
	final MainActivity activity;
    
    GribLoadStarter(MainActivity _activity) {
		
		activity = _activity;
	}

	@Override
	public final void run() {
    	
		activity.downloadDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.loading_grib_files), false);

    	// Old GRIBs are dropped before any new load is submitted, and the target mode is switched
    	// off in both the activity and the view.
    	MainActivity.gribView.deleteGribs();
    	MainActivity.gribView.setScreenConfiguration(0);
    	activity.screenConfig = 0;
    	activity.targetMode = MapLayer.MODE_DISABLED;
    	MainActivity.gribView.queueTargetEvent(MapLayer.MODE_DISABLED, 0.0, 0.0, true);
    	MenuItem targetItem = activity.optionsMenu.findItem(R.id.ic_action_target);
    	targetItem.setIcon(R.drawable.ic_target_off);
    	targetItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	activity.model1Text.setVisibility(View.INVISIBLE);
    	activity.model2Text.setVisibility(View.INVISIBLE);
    	activity.maps1Settings.setVisibility(View.INVISIBLE);
    	activity.maps2Settings.setVisibility(View.INVISIBLE);
    	activity.gribIndices[0] = 0;
    	activity.gribIndices[1] = 0;
    	activity.gribIndices[2] = 0;
    	activity.gribIndices[3] = 0;
    	
    	int numCores = Runtime.getRuntime().availableProcessors();
    	// ThreadPoolExecutor rejects a maximum pool size of zero, so the size is kept at least
    	// one.
    	if (numCores <= 0) {
    		numCores = 1;
    	}
        // positionId counts only models with a path. With models A, B (no path) and C, A gets 0
        // and C gets 1, and these ids choose the gribIndices slot and the label pane.
        int positionId = 0;
        // The queue holds every model load, so none runs on the calling thread, which is often the
        // UI thread.
        ExecutorService threadPoolExecutor = new ThreadPoolExecutor(numCores, numCores, 2, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
        for (Zone.Model model : MainActivity.currentZone.models) {
        	if (model.path == null) {
        		continue;
        	}
        	threadPoolExecutor.submit(new ModelLoadRunnable(this, model, positionId));
        	positionId++;
        }
        // The wait runs on its own thread so this method returns without blocking on the pool.
        new ExecutorAwaitThread(this, threadPoolExecutor).start();

	}
}
