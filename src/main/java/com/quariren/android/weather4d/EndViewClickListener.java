/*
 * On click, records history, deselects the route editor's point, redraws the list and map route,
 * and leaves the editor in insert mode.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class EndViewClickListener implements
		View.OnClickListener {
	final RouteEditorFragment	fragment;

	EndViewClickListener(final RouteEditorFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(final View v) {
		// History is pushed before selectedPosition changes, so the recorded step comes before the
		// deselection.
		fragment.pushHistory();

		fragment.selectedPosition = -1;
		RouteEditorFragment.clearSelection(fragment);
		fragment.adapter.notifyDataSetChanged();
		// Same steps as EndEditClickListener, except that it passes false to updateMapRoute.
		fragment.updateMapRoute(-1, -9999.0, -9999.0, false);
		fragment.setMode(RouteEditorFragment.MODE_INSERT);
	}
}
