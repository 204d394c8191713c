/*
 * Save-dialog handler that names the edited route and, when a zone is given, stores a copy of it
 * in the zone and persists the zone data. Without a zone, only the name changes. In both cases the
 * dialog is cancelled and the editor route is cleared.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;
import android.widget.EditText;

final class RouteSaveClickListener implements
		DialogInterface.OnClickListener {
	final RouteEditorFragment	fragment;
	private final EditText		nameInput;
	private final Zone			zone;

	RouteSaveClickListener(final RouteEditorFragment frag,
			final EditText etInput, final Zone z) {
		fragment = frag;
		nameInput = etInput;
		zone = z;
	}

	public final void onClick(final DialogInterface dialog,
			final int id) {
		fragment.route.name = nameInput.getText().toString();
		if (zone != null) {
			// A routeIndex of −1 appends a new route; any other value replaces the route at that
			// index.
			if (fragment.routeIndex == -1) {
				// A copy is stored so that the clearRoute call below leaves the saved data intact.
				zone.routes.add(fragment.route.copy());
			} else {
				zone.routes.set(
						fragment.routeIndex, fragment.route.copy());
				// Stays −1 when the WPI value is missing or not a valid integer.
				int index = -1;
				String wpi = fragment.mainActivity.pendingValues
						.get("WPI");
				if (wpi != null) {
					try {
						index = Integer.parseInt(wpi);
					} catch (Exception e) {
					}
				}
				// Only the route matching the CurrentRouteIndex setting is passed to
				// activateRoute.
				if (fragment.mainActivity
						.getSettingInt("CurrentRouteIndex") == fragment.routeIndex) {
					RouteFragment.activateRoute(fragment.route,
							index);
				}
			}
			fragment.mainActivity.saveZoneContext();
			Zones.save();
		}
		dialog.cancel();
		fragment.clearRoute();
	}
}
