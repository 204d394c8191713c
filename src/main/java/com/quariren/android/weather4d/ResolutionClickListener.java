/*
 * Opens a single-choice dialog of resolution labels when the resolution field is clicked. The
 * entry matching the current gridStep is preselected, and the pick is handed to
 * ResolutionChoiceListener.
 */
package com.quariren.android.weather4d;

import android.app.AlertDialog;
import android.view.View;

/**
 * Listener for TextView used to edit model resolution
 */
final class ResolutionClickListener implements View.OnClickListener {

    /**
     * Parent fragment
     */
    final ModelEditorFragment editor;

    /**
     * Constructor
     *
     * @param editor
     */
    ResolutionClickListener(ModelEditorFragment editor) {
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
        builder.setTitle(editor.getResources().getString(R.string.resolution));
        final String[] labels = editor.getResources().getStringArray(R.array.gfs_resoluions);
        // Defaults to the first label, so a gridStep of 0.25 or any value not matched below keeps
        // index 0. The exact float comparisons hold because 0.5, 1.0 and 2.0 are stored exactly by
        // ResolutionChoiceListener.
        int selection = 0;
        
        // find current selection indicator
    	if(editor.config.gridStep == 0.5f){
    		selection = 1;
    	}
    	if(editor.config.gridStep == 1.0f){
    		selection = 2;
    	}
    	if(editor.config.gridStep == 2.0f){
    		selection = 3;
    	}
    	
        // The same labels array goes to the choice listener, so its index lines up with the
        // displayed text.
        builder.setSingleChoiceItems(labels, selection, new ResolutionChoiceListener(this, labels));
        AlertDialog alert = builder.create();
        alert.show();
    }

}
