/*
 * Closes the route name dialog on its cancel button by calling cancel, which runs any cancel
 * listener set on the dialog and then dismisses it.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class RouteNameCancelListener implements
		DialogInterface.OnClickListener {
	final RouteEditorFragment	fragment;

	RouteNameCancelListener(final RouteEditorFragment frag) {
		fragment = frag;
	}

	public final void onClick(final DialogInterface dialog,
			final int id) {
        dialog.cancel();
	}
}
