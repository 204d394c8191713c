/*
 * Handles a drop in the drag-sort route list by moving the route within the adapter, which writes
 * the change through to the zone's routes list, and then persisting it with Zones.save.
 */
package com.quariren.android.weather4d;

import com.mobeta.android.dslv.DragSortListView;

final class RouteDropListener implements DragSortListView.DropListener {
    final RouteSelectorFragment fragment;

    RouteDropListener(RouteSelectorFragment routeSelectorFragment) {
        this.fragment = routeSelectorFragment;
    }

    @Override
    public final void drop(int from, int to) {
        // Dropping a row back on its own position changes nothing, so both the save and the
        // setting update are skipped.
        if (from != to) {
            Route item = this.fragment.routeAdapter.getItem(from);
            this.fragment.routeAdapter.remove(item);
            // The insert happens after the remove has shrunk the list, so the item ends at index
            // to: A,B,C,D moved from 0 to 2 gives B,C,A,D.
            this.fragment.routeAdapter.insert(item, to);
            Zones.save();
            // The active route keeps its index setting as rows move past it.
            MainActivity main = this.fragment.mainActivity;
            main.applySetting("CurrentRouteIndex", "" + AppUtils.indexAfterDrop(main.getSettingInt("CurrentRouteIndex"), from, to));
        }
    }
}
