/*
 * On click, saves a history step, clears the route editor's selection, refreshes its list, resets
 * the map route with no point given, and switches the editor to insert mode.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class EndAddClickListener implements
		View.OnClickListener {
	final RouteEditorFragment	fragment;

	EndAddClickListener(final RouteEditorFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(final View v) {
		fragment.pushHistory();
		fragment.selectedPosition = -1;
		RouteEditorFragment.clearSelection(fragment);
		fragment.adapter.notifyDataSetChanged();
		// Same steps as EndViewClickListener.
		fragment.updateMapRoute(-1, -9999.0, -9999.0, false);
		fragment.setMode(RouteEditorFragment.MODE_INSERT);
	}
}
