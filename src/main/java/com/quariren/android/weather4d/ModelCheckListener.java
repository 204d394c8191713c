package com.quariren.android.weather4d;

import android.widget.CompoundButton;

/**
 * Listener for button check changes in model selection list
 */
final class ModelCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	/** Parent */
	final ModelsCatalogActivity activity;
	
    /** Index of model */
    private final int index;

    /**
     * Constructor
     *
     * @param activity
     * @param index
     */
    ModelCheckListener(ModelsCatalogActivity activity, int index) {
        super();
        this.activity = activity;
        this.index = index;
    }

    /**
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking is ignored. Selection changes only when a button becomes checked.
        if (isChecked) {
            activity.selectModel(index);
        }
    }
}
