/*
 * When a route row is tapped, copies that route's waypoints into parallel latitude and longitude
 * arrays and shows them on the grib view. It then queues Route navigation mode, records the route
 * as current with no waypoint selected, and leaves the selector as Back would.
 */
package com.quariren.android.weather4d;

import android.view.View;
import android.widget.AdapterView;

final class RouteItemClickListener implements AdapterView.OnItemClickListener {
    final RouteSelectorFragment fragment;

    RouteItemClickListener(RouteSelectorFragment routeSelectorFragment) {
        this.fragment = routeSelectorFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes the current zone's routes list directly, the same list the route
        // adapter is built on.
        Route route = this.fragment.mainActivity.getCurrentZone().routes.get(position);

        // Both arrays are sized to the waypoint count, so index i in each refers to the same
        // waypoint.
        double[] lats = new double[route.waypoints.size()];
        double[] lons = new double[route.waypoints.size()];

        int index = 0;
        for (Route.Waypoint point : route.waypoints) {
            lats[index] = point.latitude;
            lons[index] = point.longitude;
            index++;
        }

        MainActivity.gribView.setRoute(lats, lons, -1);

        this.fragment.mainActivity.pendingValues.put("NavMode", "Route");
        this.fragment.mainActivity.applySetting("CurrentRouteIndex", "" + position);
        this.fragment.mainActivity.applySetting("CurrentWaypointIndex", "-1");
        this.fragment.getActivity().onBackPressed();
    }
}
