/*
 * Formats a latitude minute value as two zero-padded digits and an apostrophe, so 5 becomes 05'
 * and 45 stays 45'.
 */
package com.quariren.android.weather4d;

import android.widget.NumberPicker;

import java.util.Locale;

final class MinuteFormatter implements NumberPicker.Formatter {
    final RouteEditorFragment.LatitudePickerDialog dialog;

    MinuteFormatter(RouteEditorFragment.LatitudePickerDialog dialogRef) {
        this.dialog = dialogRef;
    }

    @Override
    public final String format(int value) {
        return String.format(Locale.US, "%02d'", value);
    }
}
