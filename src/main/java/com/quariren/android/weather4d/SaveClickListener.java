/*
 * Click handler of the route editor's save button; it only opens the route name dialog, saving
 * nothing itself.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
	final RouteEditorFragment	fragment;

	SaveClickListener(final RouteEditorFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(final View v) {
		// Opens the route name dialog.
		fragment.showRouteNameDialog();
	}
}
