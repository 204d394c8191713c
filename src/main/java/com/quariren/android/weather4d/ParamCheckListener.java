package com.quariren.android.weather4d;

import android.view.View;
import android.widget.CheckBox;

/**
 * Listener for CheckBox used to select weather parameter in model editor
 */
final class ParamCheckListener implements View.OnClickListener {

    /**
     * Parent
     */
    final ModelEditorFragment.ParamSelection selection;

    /**
     * Constructor
     *
     * @param selection
     */
    ParamCheckListener(ModelEditorFragment.ParamSelection selection) {
        super();
        this.selection = selection;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        // The view must be a CheckBox whose tag is an Integer index into model.codeParameters. A
        // null tag throws on unboxing.
        boolean checked = ((CheckBox) v).isChecked();
        int idx = (Integer) v.getTag();

        // get parameter code
        String param = selection.editor.model.codeParameters.get(idx);
        boolean found = false;
        
        // search parameter in config
        int i = 0;
        // After the loop, i is the index of the match, or the list size when none is found. It is
        // only used when found.
        for (String s : selection.editor.config.params) {
            if (s.contentEquals(param)) {
                found = true;
                break;
            }

            i++;
        }

        if (checked) {
            if (!found) {
                // Adding only when absent keeps this listener from creating duplicates.
                selection.editor.config.params.add(param);
            }
        } else {
            if (found) {
                // Because i is an int, this calls remove by index, not by object, and removes only
                // the first match.
                selection.editor.config.params.remove(i);
            }
        }
        
        // inform that data have changed
        ((ZoneEditorActivity)selection.editor.getActivity()).onModelChanged();
    }
}
