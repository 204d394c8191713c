/*
 * Tapping the route selector's header behaves like the Back key by calling the activity's
 * onBackPressed.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class RouteHeaderClickListener implements View.OnClickListener {
    final RouteSelectorFragment fragment;

    RouteHeaderClickListener(RouteSelectorFragment routeSelectorFragment) {
        this.fragment = routeSelectorFragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.getActivity().onBackPressed();
    }
}
