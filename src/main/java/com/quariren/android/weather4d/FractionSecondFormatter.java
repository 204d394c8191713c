/*
 * Formats a value for the latitude dialog as a dot, two zero-padded digits and a double-quote
 * seconds mark, so 7 becomes .07".
 */
package com.quariren.android.weather4d;

import android.widget.NumberPicker;

import java.util.Locale;

final class FractionSecondFormatter implements NumberPicker.Formatter {
    final RouteEditorFragment.LatitudePickerDialog dialog;

    FractionSecondFormatter(RouteEditorFragment.LatitudePickerDialog dialogRef) {
        this.dialog = dialogRef;
    }

    @Override
    public final String format(int value) {
        return String.format(Locale.US, ".%02d\"", value);
    }
}
