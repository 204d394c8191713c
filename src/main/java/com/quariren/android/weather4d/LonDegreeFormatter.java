/*
 * Formats a longitude degree value, padded to three digits, with a degree sign, so 7 becomes 007°
 * and 123 stays 123°.
 */
package com.quariren.android.weather4d;

import android.widget.NumberPicker;

import java.util.Locale;

final class LonDegreeFormatter implements NumberPicker.Formatter {
    final RouteEditorFragment.LongitudePickerDialog dialog;

    LonDegreeFormatter(RouteEditorFragment.LongitudePickerDialog dialogRef) {
        this.dialog = dialogRef;
    }

    @Override
    public final String format(int value) {
        return String.format(Locale.US, "%03d°", value);
    }
}
