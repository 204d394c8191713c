package com.quariren.android.weather4d;

import android.view.View;

final class DoneClickListener implements View.OnClickListener {
	final RouteEditorFragment	fragment;

	DoneClickListener(final RouteEditorFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(final View v) {
		// History is pushed before the waypoint is added.
		fragment.pushHistory();
		fragment.addWaypoint();
	}
}
