package com.quariren.android.weather4d;

import android.view.View;

/**
 * Listener used to select model in ModelsCatalogActivity
 */
final class ModelSelectListener implements View.OnClickListener {
	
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
    ModelSelectListener(ModelsCatalogActivity activity, int index) {
        super();
        this.activity = activity;
        this.index = index;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        // The index is fixed when the row is built, not read from the clicked view.
        activity.selectModel(index);
    }
}
