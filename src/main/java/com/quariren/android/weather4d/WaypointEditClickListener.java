/*
 * Opens the waypoint edit dialog on the route's selected waypoint and attaches a
 * WaypointDialogCallback, which updates distances and the selection after OK.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class WaypointEditClickListener implements View.OnClickListener {
    final RouteEditorFragment editor;

    WaypointEditClickListener(RouteEditorFragment editorRef) {
        this.editor = editorRef;
    }

    @Override
    public final void onClick(View v) {
        RouteEditorFragment.WaypointEditDialog newDlg =
                RouteEditorFragment.WaypointEditDialog
                        .newInstance(this.editor.route.waypoints.get(this.editor.selectedIndex));
        newDlg.setListener(new WaypointDialogCallback(this));
        newDlg.show(this.editor.getFragmentManager(), "WaypointDialogFragment");
    }
}
