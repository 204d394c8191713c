/*
 * Forwards every click on the view it is attached to into placeFinder.startSearch().
 */
package com.quariren.android.weather4d;

import android.view.View;

final class PlaceSearchClickListener implements View.OnClickListener {
	final PlaceFinderActivity placeFinder;
	PlaceSearchClickListener(PlaceFinderActivity placeFinder) {
		this.placeFinder = placeFinder;
	}
	
	public final void onClick(View view) {
		placeFinder.startSearch();
	}

}
