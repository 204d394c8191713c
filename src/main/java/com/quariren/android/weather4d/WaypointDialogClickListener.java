/*
 * Applies a choice from the waypoint dialog. The route is reactivated at that waypoint, the index
 * is stored and the panel is redrawn, then the dialog closes.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class WaypointDialogClickListener implements DialogInterface.OnClickListener {

    final WaypointClickListener parent;
    private final Route route;

    WaypointDialogClickListener(WaypointClickListener parent, Route route) {
        this.parent = parent;
        this.route = route;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Dialog index i maps to waypoint i-1, so the disabled entry 0 gives -1.
        RouteFragment.activateRoute(route, i - 1);
        parent.parent.mainActivity.putSetting("CurrentWaypointIndex", (new StringBuilder()).append(i - 1).toString());
        parent.parent.update(null, null);
        dialoginterface.cancel();
    }
}
