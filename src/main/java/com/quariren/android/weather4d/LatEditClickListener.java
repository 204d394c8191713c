/*
 * Opens a latitude picker on the waypoint edit dialog's working copy and attaches a
 * LatDialogCallback, so that the dialog's latitude text is refreshed whenever the picker commits a
 * value.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class LatEditClickListener implements View.OnClickListener {
    final RouteEditorFragment.WaypointEditDialog editor;

    LatEditClickListener(RouteEditorFragment.WaypointEditDialog editorRef) {
        this.editor = editorRef;
    }

    @Override
    public final void onClick(View v) {
        // Edits editor.working, not original; the new latitude reaches original only when
        // WaypointEditOkListener runs.
        RouteEditorFragment.LatitudePickerDialog newDlg =
                RouteEditorFragment.LatitudePickerDialog
                        .newInstance(this.editor.working);
        // The callback reaches the edit dialog through this listener's editor field, so the dialog
        // must outlive the picker.
        newDlg.setListener(new LatDialogCallback(this));
        newDlg.show(editor.getFragmentManager(), "LatDialogFragment");
    }
}
