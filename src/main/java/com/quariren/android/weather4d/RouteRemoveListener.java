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
        // route clears the map selection.
        if (this.fragment.mainActivity.getSettingInt("CurrentRouteIndex") == value) {
            MainActivity.gribView.endRoute();
        }

        this.fragment.routeAdapter.remove((this.fragment.routeAdapter.getItem(value)));
        // Shrinks the list height to the remaining rows.
        AppUtils.setListViewHeightToContent(this.fragment.routeList);
        Zones.save();
    }
}
