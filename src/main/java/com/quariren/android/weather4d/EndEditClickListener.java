/*
 * Click handler that leaves editing of a selected route point: it records the editor's history,
 * clears the selection, refreshes the list and map route, then switches the editor to insert mode.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class EndEditClickListener implements
		View.OnClickListener {
	final RouteEditorFragment	fragment;

	EndEditClickListener(final RouteEditorFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(final View v) {
		// History is recorded before the selection and mode change below.
		fragment.pushHistory();

		fragment.selectedPosition = -1;
		RouteEditorFragment.clearSelection(fragment);
		fragment.adapter.notifyDataSetChanged();
		fragment.updateMapRoute(-1, -9999.0, -9999.0, true);
		fragment.setMode(RouteEditorFragment.MODE_INSERT);
	}
}
