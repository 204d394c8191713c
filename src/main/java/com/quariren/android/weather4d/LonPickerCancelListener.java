/*
 * The click handler does nothing, so cancelling the longitude picker leaves the waypoint's
 * longitude unchanged and never calls the change listener.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class LonPickerCancelListener implements DialogInterface.OnClickListener {
    final RouteEditorFragment.LongitudePickerDialog dialog;

    LonPickerCancelListener(RouteEditorFragment.LongitudePickerDialog dialogRef) {
        this.dialog = dialogRef;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
