/*
 * Handles a tap by calling pushHistory, then insertNearestWaypoint, then switching the fragment to
 * MODE_VIEW, in that order.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class InsertWaypointClickListener implements View.OnClickListener
 {
	final RouteEditorFragment	fragment;

	InsertWaypointClickListener(final RouteEditorFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(final View v) {
		fragment.pushHistory();
		fragment.insertNearestWaypoint();
		fragment.setMode(RouteEditorFragment.MODE_VIEW);
	}
}
