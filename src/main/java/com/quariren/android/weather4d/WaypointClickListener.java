/*
 * Lets the user choose the active waypoint of the current route from a single-choice dialog. Its
 * first entry disables the waypoint and the other entries are the route's waypoint names in order.
 */
package com.quariren.android.weather4d;

import android.app.AlertDialog;
import android.view.View;

import java.util.Iterator;

final class WaypointClickListener implements View.OnClickListener {

    final RouteFragment parent;

    WaypointClickListener(RouteFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        int currentrouteindex = parent.mainActivity.getSettingInt("CurrentRouteIndex");
        int currentwaypointindex = parent.mainActivity.getSettingInt("CurrentWaypointIndex");
        if (currentrouteindex == -1) {
            return;
        }
        Route route = parent.mainActivity.getCurrentZone().routes.get(currentrouteindex);
        // One extra slot holds the disabled entry, so waypoint k sits at index k+1: route [A,B]
        // gives [disabled, A, B].
        String names[] = new String[route.waypoints.size() + 1];
        names[0] = parent.getResources().getString(R.string.wp_disabled);
        int i = 1;
        for (Iterator<Route.Waypoint> iterator = route.waypoints.iterator(); iterator.hasNext();) {
            Route.Waypoint waypoint = iterator.next();
            names[i] = waypoint.name;
            i++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(parent.getActivity());
        builder.setTitle(R.string.actif_waypoint);
        // The checked item is the current index shifted by one, so -1 checks the disabled entry;
        // WaypointDialogClickListener handles the choice.
        builder.setSingleChoiceItems(names, currentwaypointindex + 1, new WaypointDialogClickListener(this, route));
        builder.create().show();
        // Redraws the panel right after showing the dialog, before any choice is made.
        parent.update(null, null);
        return;
    }
}
