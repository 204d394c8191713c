/*
 * Opens the route selector from the navigation panel: a new RouteSelectorFragment replaces the
 * content of the root navigation container with an open transition.
 */
package com.quariren.android.weather4d;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

final class RouteClickListener implements View.OnClickListener {

    final NavigationFragment parent;

    RouteClickListener(NavigationFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        // This is the manager holding the panel itself, so the selector replaces the panel;
        // addToBackStack lets a pop restore it.
        FragmentManager fm = parent.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        RouteSelectorFragment routeSelectorFragment = new RouteSelectorFragment();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.root_navigation_fragment_container, routeSelectorFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
}
