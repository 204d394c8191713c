package com.quariren.android.weather4d;

import android.content.DialogInterface;

/**
 * Dialog listener that calls the activity's onConfirmed only for the positive button; every other
 * button value does nothing.
 */
final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ConfirmDialogListener(MainActivity _activity) {

        activity = _activity;

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activity.onConfirmed();
                break;

            default:

                break;
        }
    }

}
