/*
 * Puts the route editor into move mode for its selected waypoint: history first, then the selected
 * position, the map route redraw, and finally the mode change.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class MoveWaypointClickListener implements View.OnClickListener {
    final RouteEditorFragment editor;

    MoveWaypointClickListener(RouteEditorFragment editorRef) {
        editor = editorRef;
    }

    @Override
    public final void onClick(View v) {
        // Runs before selectedPosition or the map route change, so the history holds the state
        // from before the move.
        this.editor.pushHistory();
        this.editor.selectedPosition = this.editor.selectedIndex;
        this.editor.updateMapRoute(this.editor.selectedIndex, -9998.0, -9998.0, true);
        this.editor.setMode(RouteEditorFragment.MODE_MOVE);
    }
}
