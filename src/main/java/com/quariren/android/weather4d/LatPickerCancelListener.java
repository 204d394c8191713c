/*
 * The click handler does nothing, so cancelling the latitude picker leaves the waypoint's latitude
 * unchanged and never calls the change listener.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class LatPickerCancelListener implements DialogInterface.OnClickListener {
    final RouteEditorFragment.LatitudePickerDialog dialog;

    LatPickerCancelListener(RouteEditorFragment.LatitudePickerDialog dialogRef) {
        this.dialog = dialogRef;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
