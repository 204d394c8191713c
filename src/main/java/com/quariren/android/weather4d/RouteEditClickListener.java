/*
 * Opens the route editor through routeEditor.loadRoute on the route at the row position this edit
 * button was bound with.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class RouteEditClickListener implements View.OnClickListener {
    final RouteSelectorFragment.RouteAdapter adapter;
    /**
     * Fixed when the adapter binds the row, and getView sets a new listener on every bind.
     */
    private final int position;

    RouteEditClickListener(RouteSelectorFragment.RouteAdapter routeAdapter, int position) {
        this.adapter = routeAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.fragment.mainActivity.routeEditor.loadRoute(this.position);
    }
}
