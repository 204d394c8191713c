/*
 * Tapping the goto panel's restart button passes NAV_RESTART to the shared static map view
 * controller, MainActivity.gribView.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class GotoRestartClickListener implements View.OnClickListener {

    final GotoFragment parent;

    GotoRestartClickListener(GotoFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.gribView.goTo(GribViewController.NAV_RESTART);
    }
}
