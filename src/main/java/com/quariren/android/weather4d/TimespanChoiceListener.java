/*
 * Stores the forecast length picked in TimespanClickListener's dialog as a number of hours and
 * writes a matching label. It then closes the dialog and notifies the zone editor activity.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;
import android.content.res.Resources;

/**
 * Listener for AlertDialog choices in TimespanClickListener
 */
final class TimespanChoiceListener implements DialogInterface.OnClickListener {

    /**
     * Instance of parent
     */
    final TimespanClickListener owner;

    /**
     * Constructor
     *
     * @param owner
     */
    TimespanChoiceListener(TimespanClickListener owner) {
        super();
        this.owner = owner;
    }

    /**
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Resources res = owner.editor.getResources();

        // Must use the same test as TimespanClickListener, or the index would be read in the wrong
        // unit. With timeStep 60 each choice is 3 hours, so index 2 gives timespan 9 and the label
        // 9 hours.
        if (owner.editor.config.timeStep == 60) {
            owner.editor.config.timespan = (which + 1) * 3;

            int hours = (which + 1) * 3;
            if (hours == 1) {
                owner.editor.timespanView.setText(hours + " " + res.getString(R.string.hour));
            } else {
                owner.editor.timespanView.setText(hours + " " + res.getString(R.string.hours));
            }
        } else {
            // Otherwise each choice is a day: index 2 gives timespan 72 and the label 3 days.
            owner.editor.config.timespan = (which + 1) * 24;

            int days = which + 1;
            // Only one day takes the singular label.
            if (days == 1) {
                owner.editor.timespanView.setText(days + " " + res.getString(R.string.day));
            } else {
                owner.editor.timespanView.setText(days + " " + res.getString(R.string.days));
            }
        }

        // close dialog
        dialog.cancel();

        // inform that data have changed
        ((ZoneEditorActivity) owner.editor.getActivity()).onModelChanged();
    }

}
