/*
 * Opens a longitude picker on the waypoint edit dialog's working copy and attaches a
 * LonDialogCallback, so that the dialog's longitude text is refreshed whenever the picker commits
 * a value.
 */
package com.quariren.android.weather4d;

import android.view.View;

final class LonEditClickListener implements View.OnClickListener {
    final RouteEditorFragment.WaypointEditDialog editor;

    LonEditClickListener(RouteEditorFragment.WaypointEditDialog editorRef) {
        this.editor = editorRef;
    }

    @Override
    public final void onClick(View v) {
        // Edits editor.working, not original; the new longitude reaches original only when
        // WaypointEditOkListener runs.
        RouteEditorFragment.LongitudePickerDialog newDlg =
                RouteEditorFragment.LongitudePickerDialog
                        .newInstance(this.editor.working);
        // The callback reaches the edit dialog through this listener's editor field, so the dialog
        // must outlive the picker.
        newDlg.setListener(new LonDialogCallback(this));
        newDlg.show(editor.getFragmentManager(), "LonDialogFragment");
    }
}
