/*
 * Forwards the tapped list position to the fragment's selectWP, ignoring the view and the row id.
 */
package com.quariren.android.weather4d;

import android.view.View;
import android.widget.AdapterView;

final class WaypointItemClickListener implements
		AdapterView.OnItemClickListener {
	final RouteEditorFragment	fragment;

	WaypointItemClickListener(final RouteEditorFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onItemClick(final AdapterView<?> l,
			final View v, final int position, final long id) {
		fragment.selectWP(position);
	}
}
