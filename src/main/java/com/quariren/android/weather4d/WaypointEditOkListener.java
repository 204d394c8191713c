/*
 * Commits the waypoint edit dialog on OK: it copies the name and the working coordinates into the
 * original waypoint, then calls the listener if one is set.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class WaypointEditOkListener implements DialogInterface.OnClickListener {
    final RouteEditorFragment.WaypointEditDialog editor;

    WaypointEditOkListener(RouteEditorFragment.WaypointEditDialog editorRef) {
        this.editor = editorRef;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The name is read straight from the text field, unlike the coordinates, which come from
        // working.
        this.editor.original.name = this.editor.nameEdit.getText().toString();
        this.editor.original.latitude = this.editor.working.latitude;
        this.editor.original.longitude = this.editor.working.longitude;
        if (this.editor.listener != null) {
            this.editor.listener.onChanged();
        }
    }
}
