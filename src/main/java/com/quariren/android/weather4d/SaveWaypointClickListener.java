/*
 * Moves the selected waypoint of the edited route to the fragment's current position. It then
 * refreshes the list and map and returns the editor to MODE_EDIT.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class SaveWaypointClickListener implements
		View.OnClickListener {
	final RouteEditorFragment	fragment;

	SaveWaypointClickListener(final RouteEditorFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(final View v) {
		// History is pushed before the waypoint is changed.
		fragment.pushHistory();
		// selectedIndex must be a valid list index, or get throws IndexOutOfBoundsException.
		final Route.Waypoint wp = fragment.route.waypoints
				.get(fragment.selectedIndex);
		// The coordinates are assigned directly, bypassing the longitude normalization done in the
		// Waypoint constructor.
		wp.latitude = fragment.position.latitude;
		wp.longitude = fragment.position.longitude;
		fragment.selectedPosition = -1;
		fragment.adapter.notifyDataSetChanged();
		fragment.updateMapRoute(-1, -9999.0, -9999.0, true);
		fragment.setMode(RouteEditorFragment.MODE_EDIT);
	}
}
