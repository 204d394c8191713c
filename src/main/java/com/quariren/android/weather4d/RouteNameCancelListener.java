package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class RouteNameCancelListener implements DialogInterface.OnClickListener {
    final RouteEditorFragment.WaypointEditDialog editor;

    RouteNameCancelListener(RouteEditorFragment.WaypointEditDialog editorRef) {
        this.editor = editorRef;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
