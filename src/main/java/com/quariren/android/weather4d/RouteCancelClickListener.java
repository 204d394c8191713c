/*
 * Ends the active route on the map view and stores -1 for both the current route and the waypoint
 * index, the value other listeners treat as none.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class RouteCancelClickListener implements View.OnClickListener {

    final RouteFragment parent;

    RouteCancelClickListener(RouteFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.gribView.endRoute();
        parent.mainActivity.putSetting("CurrentRouteIndex", "-1");
        parent.mainActivity.putSetting("CurrentWaypointIndex", "-1");
    }
}
