/*
 * Cancel button of the waypoint edit dialog; it does nothing, so edits held in working and the
 * name field never reach original.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class WaypointEditCancelListener implements DialogInterface.OnClickListener {
    final RouteEditorFragment.WaypointEditDialog editor;

    WaypointEditCancelListener(RouteEditorFragment.WaypointEditDialog editorRef) {
        this.editor = editorRef;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
