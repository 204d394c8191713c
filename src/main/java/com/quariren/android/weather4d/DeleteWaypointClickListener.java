/*
 * Deletes the selected waypoint from the route being edited, then recomputes distances and clears
 * the selection, list and map before switching the editor back to insert mode.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class DeleteWaypointClickListener implements View.OnClickListener {
    final RouteEditorFragment editor;

    DeleteWaypointClickListener(RouteEditorFragment editorRef) {
        editor = editorRef;
    }

    @Override
    public final void onClick(View v) {
        // History is pushed before the removal, so the saved state still holds the deleted
        // waypoint.
        this.editor.pushHistory();
        this.editor.route.waypoints.remove(this.editor.selectedIndex);
        this.editor.route.updateDistances();
        // Reset before clearSelection and the list refresh, so no row stays marked as selected.
        this.editor.selectedPosition = -1;
        RouteEditorFragment.clearSelection(this.editor);
        this.editor.adapter.notifyDataSetChanged();
        this.editor.updateMapRoute(-1, -9999.0, -9999.0, false);
        this.editor.setMode(RouteEditorFragment.MODE_INSERT);
    }
}
