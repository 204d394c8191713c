package com.quariren.android.weather4d;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final RouteEditorFragment	fragment;

	ResetClickListener(final RouteEditorFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(final View v) {
		// Opens the route name dialog; nothing is reset here.
		fragment.showRouteNameDialog();
	}
}
