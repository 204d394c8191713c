package com.quariren.android.weather4d;

import android.view.View;

final class CreateRouteClickListener implements View.OnClickListener {

    final NavigationFragment parent;

    CreateRouteClickListener(NavigationFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(android.view.View v) {
        // A new route is started in the activity's editor; the panel keeps no state for it.
        parent.mainActivity.routeEditor.newRoute();
    }
}
