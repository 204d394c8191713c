/*
 * Calls the route editor's pushHistory before addWaypoint on each click, so the history step is
 * recorded while the route is still unchanged.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class AddWaypointClickListener implements View.OnClickListener {
	final RouteEditorFragment	fragment;

	AddWaypointClickListener(final RouteEditorFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(final View v) {
		fragment.pushHistory();
		fragment.addWaypoint();
	}
}
