/*
 * Toolbar refresh handler that, like the refresh button, calls isTimeNow(true) on the shared grib
 * view.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class ToolbarRefreshListener implements View.OnClickListener {
	final MainActivity activity;

	ToolbarRefreshListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		MainActivity.gribView.isTimeNow(true);
	}
}
