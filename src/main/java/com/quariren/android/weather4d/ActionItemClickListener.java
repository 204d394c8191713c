/*
 * Click handler for one SelectionDialog row. It checks this row's radio button and clears every
 * other button in the dialog. It then reports the row's action id to the dialog's selection
 * callback, if one is set. Rows whose entry is not visible also close the dialog.
 */
package com.quariren.android.weather4d;

import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;

/**
 * Listener for item click
 *
 */
final class ActionItemClickListener implements View.OnClickListener
{
    final SelectionDialog popup;
    private final RadioButton radioButton;
    private final int itemIndex;
    private final int actionId;

    /**
     * Constructor
     */
    ActionItemClickListener(SelectionDialog popup, RadioButton radioButton, int itemIndex, int actionId)
    {
    	this.popup		   = popup;
        this.radioButton   = radioButton;
        this.itemIndex     = itemIndex;
        this.actionId      = actionId;
    }


    @Override
	public void onClick(View v)
    {
        radioButton.setChecked(true);
        // The shared radioButtons list holds one button per added row, so this loop keeps exactly
        // one row checked after a tap.
        for (RadioButton rb : popup.radioButtons)
        {
            if (rb != radioButton)
            {
                rb.setChecked(false);
            }

        }
        if (popup.itemSelectedListener != null) {
            popup.itemSelectedListener.onItemSelected(
                    actionId);
        }

        // For such rows, itemClicked is set first so that onDismiss sees the close as a pick. The
        // dismissal is then posted 100 ms later through DismissRunnable.
        if (! popup.getItem(itemIndex).visible)
        {
            popup.itemClicked = true;
            new Handler().postDelayed(new DismissRunnable(this), 100L);
        }
    }
};
