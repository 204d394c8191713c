/*
 * After the waypoint edit dialog commits, recomputes the route's distances and reselects the
 * editor's current waypoint index through selectWP.
 */
package com.quariren.android.weather4d;

final class WaypointDialogCallback implements RouteEditorFragment.Listener {
    final WaypointEditClickListener clickListener;

    WaypointDialogCallback(WaypointEditClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public final void onChanged() {
        this.clickListener.editor.route.updateDistances();
        this.clickListener.editor.selectWP(this.clickListener.editor.selectedIndex);
    }
}
