/*
 * Refreshes both meteograms and the time heads-up display for a GRIB time given in epoch seconds,
 * but does nothing while the activity is transitioning. An alpha of exactly 0 hides the display
 * and locks the menu. Any other alpha unlocks the menu, formats clock and date, and shows the
 * display at that opacity. Times use UTC when timeZoneOffset is 0 and the device zone otherwise.
 */
package com.quariren.android.weather4d;

import android.graphics.Color;
import android.view.View;

import java.util.TimeZone;

final class TimeDisplayRunnable implements Runnable {
	
	final MainActivity activity;

    private final float fAlpha;
    private final long gribTime;
    private final boolean isRouting;
    
    TimeDisplayRunnable(MainActivity _activity, float _fAlpha, long _gribTime, boolean _routing) {
		
		activity = _activity;
    	fAlpha = _fAlpha;
        gribTime = _gribTime;
        isRouting = _routing;
	}

	@Override
	public final void run() {
		if (!activity.transitioning) {
			activity.meteograms[0].invalidate();
	        activity.meteograms[1].invalidate();
	        if (fAlpha == 0.0) {
	        	activity.hudContainer.setVisibility(View.GONE);
	        	activity.menuLocked = true;
	        } else {
	        	activity.menuLocked = false;
	        	// Seconds are converted to milliseconds: 3600 becomes 3,600,000 ms, which shows as
	        	// 01:00 in UTC.
	        	activity.epochDate.setTime(gribTime * 1000);
	        	if (activity.timeZoneOffset == 0) {
	        		activity.hourMinuteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	        		activity.dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	        	} else {
	        		activity.hourMinuteFormat.setTimeZone(TimeZone.getDefault());
	        		activity.dayFormat.setTimeZone(TimeZone.getDefault());
	        	}
	        	// The clock text is the same in both cases; routing only changes its colour to
	        	// blue instead of white.
	        	if (isRouting) {
	        		activity.clockText.setText(activity.hourMinuteFormat.format(activity.epochDate));
	        		activity.clockText.setTextColor(activity.getResources().getColor(R.color.holo_blue_light));
	        	} else {
	            	activity.clockText.setText(activity.hourMinuteFormat.format(activity.epochDate));
	            	activity.clockText.setTextColor(Color.WHITE);
	        	}
	        	activity.dateText.setText(activity.dayFormat.format(activity.epochDate));

            	activity.hudContainer.setVisibility(View.VISIBLE);
	        	activity.hudContainer.setAlpha(fAlpha);
	        }
	        // The analog clock gets the same time-zone choice but is then hidden every time.
	        if (activity.analogClock != null) {
	        	if (activity.timeZoneOffset == 0) {
	        		activity.analogClock.setTimeZone(TimeZone.getTimeZone("UTC"));
	        	} else {
	        		activity.analogClock.setTimeZone(TimeZone.getDefault());
	        	}
	        	activity.analogClock.setVisibility(View.GONE);
	        }
		}
	}
}
