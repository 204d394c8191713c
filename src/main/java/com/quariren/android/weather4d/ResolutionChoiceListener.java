/*
 * Applies the grid resolution picked in the dialog built by ResolutionClickListener. It shows the
 * chosen label, sets the editor config's gridStep, closes the dialog and tells the zone editor
 * activity that the model changed.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

/**
 * Listener for AlertDialog choices in ResolutionClickListener
 */
final class ResolutionChoiceListener implements DialogInterface.OnClickListener {

    /**
     * Instance of parent
     */
    final ResolutionClickListener owner;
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
    ResolutionChoiceListener(ResolutionClickListener owner, String[] items) {
        super();
        this.owner = owner;
        this.items = items;
    }

    /**
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
     *      int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // items is the same label array the dialog displays, so which indexes it directly.
        owner.editor.resolutionView.setText(items[which]);
        
        // Index 0 maps to 0.25, 1 to 0.5, 2 to 1.0 and 3 to 2.0. Any other index falls back to
        // 0.5, so a fifth label would show its own text but store 0.5. ResolutionClickListener
        // holds the reverse mapping, so the two must change together.
        switch(which){
	        case 0:
	        	owner.editor.config.gridStep = 0.25f;
	            break;
	        case 1:
                owner.editor.config.gridStep = 0.5f;
	            break;
	        case 2:
                owner.editor.config.gridStep = 1.0f;
	            break;
	        case 3:
                owner.editor.config.gridStep = 2.0f;
	            break;
	        default:
                owner.editor.config.gridStep = 0.5f;
	            break;
        }

        // close dialog
        dialog.cancel();
        
        // inform that data have changed
        ((ZoneEditorActivity)owner.editor.getActivity()).onModelChanged();
    }

}
