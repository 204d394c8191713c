/*
 * Applies the model time step picked in the dialog built by TimeStepClickListener. It shows the
 * chosen label, stores the step in the editor config, closes the dialog and tells the zone editor
 * activity that the model changed.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

/**
 * Listener for AlertDialog choices in TimeStepClickListener
 */
final class TimeStepChoiceListener implements DialogInterface.OnClickListener {

    /**
     * Instance of parent
     */
    final TimeStepClickListener owner;
    /**
     * Items labels
     */
    private final String[] items;

    /**
     * Constructor
     *
     * @param owner
     * @param items
     */
    TimeStepChoiceListener(TimeStepClickListener owner, String[] items) {
        super();
        this.owner = owner;
        this.items = items;
    }

    /**
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // items is the array the dialog displays, so which indexes it directly.
        owner.editor.timeStepView.setText(items[which]);

        // Index 0 maps to 180, 1 to 360, 2 to 720 and 3 to 1440, each double the one before. Other
        // indexes fall back to 180. TimeStepClickListener holds the reverse mapping, so the two
        // switches must change together.
        switch (which) {
            case 0:
                owner.editor.config.timeStep = 180;
                break;
            case 1:
                owner.editor.config.timeStep = 360;
                break;
            case 2:
                owner.editor.config.timeStep = 720;
                break;
            case 3:
                owner.editor.config.timeStep = 1440;
                break;
            default:
                owner.editor.config.timeStep = 180;
                break;
        }

        // close dialog
        dialog.cancel();
        
        // inform that data have changed
        ((ZoneEditorActivity)owner.editor.getActivity()).onModelChanged();
    }
}
