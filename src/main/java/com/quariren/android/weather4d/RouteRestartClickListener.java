/*
 * Restarts the current route from the current waypoint. It sends the zone's selected route and the
 * stored waypoint index to the map view through RouteFragment.activateRoute.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class RouteRestartClickListener implements View.OnClickListener {

    final RouteFragment parent;

    RouteRestartClickListener(RouteFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        int currentrouteindex = parent.mainActivity.getSettingInt("CurrentRouteIndex");
        int currentwaypointindex = parent.mainActivity.getSettingInt("CurrentWaypointIndex");
        // Without a selected route or an active waypoint (either index -1), the tap does nothing.
        if (currentrouteindex == -1 || currentwaypointindex == -1) {
            return;
        }
        Route route = parent.mainActivity.getCurrentZone().routes.get(currentrouteindex);
        RouteFragment.activateRoute(route, currentwaypointindex);
    }
}
