/*
 * Builds the forecast length choices from the model's timespan when the timespan field is clicked.
 * The choices step by 3 hours when the config's timeStep is 60 and by whole days otherwise. The
 * dialog preselects the current config timespan, and TimespanChoiceListener stores the pick.
 */
package com.quariren.android.weather4d;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;

/**
 * Listener for TextView used to edit model timespan
 */
final class TimespanClickListener implements View.OnClickListener {

    /**
     * Instance of hosting fragment
     */
    final ModelEditorFragment editor;

    /**
     * Constructor
     *
     * @param editor
     */
    TimespanClickListener(ModelEditorFragment editor) {
        super();
        this.editor = editor;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        // init choices
        int size;
        // The number of choices is the model timespan divided by the step with integer division,
        // so a partial step is dropped. For example, a model timespan of 240 with day steps gives
        // 10 choices, and 100 gives 4.
        if (editor.config.timeStep == 60)
            size = editor.model.timespan / 3;
        else
            size = editor.model.timespan / 24;
        String[] labels = new String[size];

        Resources res = editor.getResources();

        // set strings to be displayed
        if (editor.config.timeStep == 60) {
            // Every hour label uses the plural, since the first choice is already 3 hours.
            for (int i = 0; i < editor.model.timespan / 3; i++) {
                labels[i] = (i + 1) * 3 + " " + res.getString(R.string.hours);
            }
        } else {
            for (int i = 0; i < editor.model.timespan / 24; i++) {
                // Only the first day label is singular.
                if (i == 0) {
                    labels[i] = (i + 1) + " " + res.getString(R.string.day);
                } else {
                    labels[i] = (i + 1) + " " + res.getString(R.string.days);
                }
            }
        }

        // create and show alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(editor.getActivity());
        builder.setTitle(R.string.forecast);
        // Preselects the inverse of TimespanChoiceListener's formula: a config timespan of 72 with
        // day steps gives index 2. A timespan shorter than one step gives -1, which leaves no item
        // checked.
        builder.setSingleChoiceItems(labels, editor.config.timeStep == 60 ? (editor.config.timespan / 3) - 1 : (editor.config.timespan / 24) - 1, new TimespanChoiceListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }
}
