/*
 * Loads one model's GRIB file on a pool thread and fills in its dates. When the text returned by
 * loadGrib has exactly three lines, they are the begin, end and reference times in epoch seconds.
 * Formatting the reference time in GMT gives the two-digit run hour. Finally, the position is
 * recorded in gribIndices and ModelLabelRunnable is posted to update the label.
 */
package com.quariren.android.weather4d;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

final class ModelLoadRunnable implements Runnable {
	
	final GribLoadStarter loader;

    private final Zone.Model model;
    private final int positionId;
    
	ModelLoadRunnable(GribLoadStarter _loader, Zone.Model _model, int _positionId) {
		
		loader = _loader;
    	model = _model;
		positionId = _positionId;
	}

	@Override
	public final void run() {
		
		String ret = null;
        // loadGrib loads the model file and the zone's ".ct" file, both under GRIBs.
        ret = MainActivity.gribView.loadGrib(loader.activity.getFilesDir().getAbsolutePath() + "/GRIBs/" + model.path, loader.activity.getFilesDir().getAbsolutePath() + "/GRIBs/" + MainActivity.currentZone.baseName + ".ct", positionId);
        
        if (ret != null) {
        	// Splits on LF or CRLF. Any line count other than three leaves the model's dates and
        	// run unchanged.
        	String[] dates = ret.split("\\r?\\n");
            if (dates.length == 3) {
                model.beginDate = dates[0];
                model.endDate = dates[1];
                model.refDate = dates[2];
                // Example: a reference time of 21600 seconds formats as "1970010106", so the run
                // becomes "06".
                long refDateSeconds = Long.parseLong(model.refDate);
        		Date refDate = new Date(refDateSeconds * 1000);
        		SimpleDateFormat runHourSDF = new SimpleDateFormat("yyyyMMddHH");
        		runHourSDF.setTimeZone(TimeZone.getTimeZone("GMT"));
        		String d = runHourSDF.format(refDate);
        		// The last two characters of the yyyyMMddHH text are the hour.
        		if (d.length() > 2) {
        			model.run = d.substring(d.length()-2);
        		} else {
        			model.run = "00";
        		}
                Date gribBeginDate = new Date(Long.parseLong(model.beginDate) * 1000);
                String beginText = model.path + " Begin Date: " + runHourSDF.format(gribBeginDate);
                Date gribEndDate = new Date(Long.parseLong(model.endDate) * 1000);
                String endText = model.path + " End Date: " + runHourSDF.format(gribEndDate);

            }
        }
        // Only positions 0 to 3 are written, matching the four gribIndices slots that
        // GribLoadStarter resets.
        if (positionId < 4) {
                    loader.activity.gribIndices[positionId] = positionId;
        }
        loader.activity.runOnUiThread(new ModelLabelRunnable(this, positionId, model));		
	}

}
