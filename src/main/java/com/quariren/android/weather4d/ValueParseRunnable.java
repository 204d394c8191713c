/*
 * Reads alternating key and value lines and stores each pair in pendingValues, notifying listeners
 * after every pair. For example, "temp\n12\nwind\n5" yields two pairs. A pane's text views are
 * updated directly only while that pane's gribIndices entry is -1. The input needs an even number
 * of lines, because a final key with no value line makes nextLine throw NoSuchElementException.
 */
package com.quariren.android.weather4d;

import java.util.Scanner;

final class ValueParseRunnable implements Runnable {
	
	final MainActivity activity;

    private final String result;
    
    ValueParseRunnable(MainActivity _activity, String _result) {
		
		activity = _activity;
    	result = _result;
	}

	@Override
	public final void run() {
		
	    Scanner scan = new Scanner(result);
	    while (scan.hasNextLine()) {
	        String key = scan.nextLine();
	        String value = scan.nextLine();
	        activity.pendingValues.put(key, value);
	        activity.notifier.notifyChanged();
	        if (activity.gribIndices[0] == -1) {
		        SimpleTextView v = activity.screen1Values.get(key);
		        if (v != null) {
		        	v.updateText(value);
		        }   
	        }   
	        if (activity.gribIndices[1] == -1) {
		        SimpleTextView v = activity.screen2Values.get(key);
		        if (v != null) {
		        	v.updateText(value);
		        }
	        }
	    }
	    scan.close();
	}
}
