/*
 * Handles the goto button of the navigation panel. If the pending NavMode is set and is not
 * already Goto, a new GotoFragment replaces whatever child sits in the panel's container. The map
 * view is then told NAV_GOTO.
 */
package com.quariren.android.weather4d;

import android.app.FragmentTransaction;
import android.view.View;

final class GotoClickListener implements View.OnClickListener {

    final NavigationFragment parent;

    GotoClickListener(NavigationFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        String mode = parent.mainActivity.pendingValues.get("NavMode");
        // When NavMode is null no child fragment is swapped in, yet NAV_GOTO is still sent below.
        if (mode != null) {
            if (!mode.contentEquals("Goto")) {
                parent.childFragment = GotoFragment.newInstance();
                FragmentTransaction fragmenttransaction = parent.getChildFragmentManager().beginTransaction();
                fragmenttransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmenttransaction.replace(R.id.navigation_fragment_container, parent.childFragment).commit();
            }
        }
        MainActivity.gribView.goTo(GribViewController.NAV_GOTO);
    }
}
