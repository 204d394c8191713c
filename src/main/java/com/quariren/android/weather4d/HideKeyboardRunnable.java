/*
 * Hides the soft keyboard once geocode results are shown, using the window token of placeFinder's
 * place field to pick the window whose input is closed.
 */
package com.quariren.android.weather4d;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardRunnable implements Runnable {
	final GeocodeResultsRunnable resultsRunnable;
	HideKeyboardRunnable(GeocodeResultsRunnable results) {
		this.resultsRunnable = results;
	}

	public final void run() {
		InputMethodManager imm = (InputMethodManager) resultsRunnable.geocodeThread.placeFinder.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(resultsRunnable.geocodeThread.placeFinder.placeField.getWindowToken(), 0);
	}

}
