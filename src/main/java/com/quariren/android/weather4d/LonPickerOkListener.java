/*
 * Turns the longitude picker's degree, minute, second, hundredths and letter values into decimal
 * degrees, stores them in the dialog's waypoint, and then notifies its listener if one is set.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class LonPickerOkListener implements DialogInterface.OnClickListener {
    final RouteEditorFragment.LongitudePickerDialog dialog;

    LonPickerOkListener(RouteEditorFragment.LongitudePickerDialog dialogRef) {
        this.dialog = dialogRef;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // seconds with hundredths, then converted to decimal degrees
        double sec = this.dialog.secondPicker.getValue() + (this.dialog.hundredthsPicker.getValue() + 0.5) * 1.0 / 100.0;
        // Example: 120°, 15', 30 s and 0 hundredths give sec = 30 + 0.5/100 = 30.005, so longitude
        // = 30.005/3600 + 120 + 15/60 ≈ 120.258335; the +0.5 adds half a hundredth of a second.
        this.dialog.waypoint.longitude = sec * 1.0 / 60.0 * 1.0 / 60.0
                + (this.dialog.degreePicker.getValue() + this.dialog.minutePicker.getValue() * 1.0 / 60.0);
        // A letter picker value of 1 makes the result negative; any other value leaves it
        // positive.
        if (this.dialog.letterPicker.getValue() == 1) {
            this.dialog.waypoint.longitude = -this.dialog.waypoint.longitude;
        }
        // The waypoint has already changed by now; without a listener nothing on screen is
        // refreshed.
        if (this.dialog.listener != null) {
            this.dialog.listener.onChanged();
        }
    }
}
