/*
 * Resets the route editor by calling the fragment's clearRoute on every tap.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final RouteEditorFragment	fragment;

	BackClickListener(final RouteEditorFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(final View v) {
		fragment.clearRoute();
	}
}
