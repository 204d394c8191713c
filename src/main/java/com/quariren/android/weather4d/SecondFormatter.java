/*
 * Formats a latitude second value as two zero-padded digits with no mark, so 9 becomes 09; values
 * above 99 print all their digits.
 */
package com.quariren.android.weather4d;

import android.widget.NumberPicker;

import java.util.Locale;

final class SecondFormatter implements NumberPicker.Formatter {
    final RouteEditorFragment.LatitudePickerDialog dialog;

    SecondFormatter(RouteEditorFragment.LatitudePickerDialog dialogRef) {
        this.dialog = dialogRef;
    }

    @Override
    public final String format(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
