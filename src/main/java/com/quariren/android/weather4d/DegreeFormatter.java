/*
 * Formats a degree value for the latitude picker as two zero-padded digits and a degree sign, so 5
 * becomes 05°.
 */
package com.quariren.android.weather4d;

import android.widget.NumberPicker;

import java.util.Locale;

final class DegreeFormatter implements NumberPicker.Formatter {
    final RouteEditorFragment.LatitudePickerDialog dialog;

    DegreeFormatter(RouteEditorFragment.LatitudePickerDialog dialogRef) {
        this.dialog = dialogRef;
    }

    @Override
    public final String format(int value) {
        // Locale.US keeps plain ASCII digits whatever the device locale is.
        return String.format(Locale.US, "%02d°", value);
    }
}
