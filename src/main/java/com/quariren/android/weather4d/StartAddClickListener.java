/*
 * Click handler that adds a waypoint to the route being edited and leaves the editor in add mode.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class StartAddClickListener implements View.OnClickListener {
	final RouteEditorFragment	fragment;

	StartAddClickListener(final RouteEditorFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(final View v) {
		// History is pushed first, so the saved state is the route without the new waypoint.
		fragment.pushHistory();
		// Adds the waypoint, then switches to add mode.
		fragment.addWaypoint();
		fragment.setMode(RouteEditorFragment.MODE_ADD);
	}
}
