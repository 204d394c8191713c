/*
 * Opens a single-choice dialog of time step labels when the time step field is clicked. The entry
 * matching the config's current timeStep is preselected, and the pick is handed to
 * TimeStepChoiceListener.
 */
package com.quariren.android.weather4d;

import android.app.AlertDialog;
import android.view.View;

/**
 * Listener for TextView used to edit model time step
 */
final class TimeStepClickListener implements View.OnClickListener {

    /**
     * Parent fragment
     */
    final ModelEditorFragment editor;

    /**
     * Constructor
     *
     * @param editor
     */
    TimeStepClickListener(ModelEditorFragment editor) {
        super();
        this.editor = editor;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        // create and show alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(editor.getActivity());
        builder.setTitle(editor.getResources().getString(R.string.model_time_step));
        final String[] labels = editor.getResources().getStringArray(R.array.gfs_time_steps);
        // Maps the stored timeStep back to a label index, the inverse of TimeStepChoiceListener's
        // switch. An unlisted value such as 60 leaves index 0 preselected.
        int selection = 0;
        switch (editor.config.timeStep) {
            case 180:
                selection = 0;
                break;
            case 360:
                selection = 1;
                break;
            case 720:
                selection = 2;
                break;
            case 1440:
                selection = 3;
                break;
        }
        // Passes the same labels array on, so the listener's index matches the displayed text.
        builder.setSingleChoiceItems(labels, selection, new TimeStepChoiceListener(this, labels));
        AlertDialog alert = builder.create();
        alert.show();
    }
}
