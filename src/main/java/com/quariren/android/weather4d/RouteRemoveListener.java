package com.quariren.android.weather4d;

import com.mobeta.android.dslv.DragSortListView;

final class RouteRemoveListener implements DragSortListView.RemoveListener {
    final RouteSelectorFragment fragment;

    RouteRemoveListener(RouteSelectorFragment routeSelectorFragment) {
        this.fragment = routeSelectorFragment;
    }

    @Override
    public final void remove(int value) {
        // Compared before removal, while value still names the removed route; removing the current
        // route clears the map selection and the index, and removing one above it moves its index up.
        int current = this.fragment.mainActivity.getSettingInt("CurrentRouteIndex");
        if (current == value) {
            MainActivity.gribView.endRoute();
            this.fragment.mainActivity.applySetting("CurrentRouteIndex", "-1");
        } else if (value < current) {
            this.fragment.mainActivity.applySetting("CurrentRouteIndex", "" + (current - 1));
        }

        this.fragment.routeAdapter.remove(this.fragment.routeAdapter.getItem(value));
        // Shrinks the list height to the remaining rows.
        AppUtils.setListViewHeightToContent(this.fragment.routeList);
        Zones.save();
    }
}
