/*
 * Turns the latitude picker's degree, minute, second, hundredths and letter values into decimal
 * degrees, stores them in the dialog's waypoint, and then notifies its listener if one is set.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class LatPickerOkListener implements DialogInterface.OnClickListener {
    final RouteEditorFragment.LatitudePickerDialog dialog;

    LatPickerOkListener(RouteEditorFragment.LatitudePickerDialog dialogRef) {
        this.dialog = dialogRef;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // seconds with hundredths, then converted to decimal degrees
        double sec = this.dialog.secondPicker.getValue() + (this.dialog.hundredthsPicker.getValue() + 0.5) * 1.0 / 100.0;
        // Example: 10°, 30', 15 s and 20 hundredths give sec = 15 + 20.5/100 = 15.205, so latitude
        // = 15.205/3600 + 10 + 30/60 ≈ 10.504224; the +0.5 adds half a hundredth of a second.
        this.dialog.waypoint.latitude = sec * 1.0 / 60.0 * 1.0 / 60.0
                + (this.dialog.degreePicker.getValue() + this.dialog.minutePicker.getValue() * 1.0 / 60.0);
        // A letter picker value of 1 makes the result negative; any other value leaves it
        // positive.
        if (this.dialog.letterPicker.getValue() == 1) {
            this.dialog.waypoint.latitude = -this.dialog.waypoint.latitude;
        }
        // The waypoint has already changed by now; without a listener nothing on screen is
        // refreshed.
        if (this.dialog.listener != null) {
            this.dialog.listener.onChanged();
        }
    }
}
