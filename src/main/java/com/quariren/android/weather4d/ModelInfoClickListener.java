package com.quariren.android.weather4d;

import android.content.Intent;
import android.view.View;

/**
 * Listener for click displaying model information
 */
final class ModelInfoClickListener implements View.OnClickListener {

    /** Parent activity */
    final ModelsCatalogActivity activity;

    /** Model to display information about */
    private final ModelCatalog.Model model;

    /**
     * Constructor
     *
     * @param activity
     * @param model
     */
    ModelInfoClickListener(ModelsCatalogActivity activity, ModelCatalog.Model model) {
        super();
        this.activity = activity;
        this.model = model;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        // display info board
        Intent intent = new Intent(activity, InfoModelActivity.class);
        // This key must match the one InfoModelActivity reads.
        intent.putExtra("ModelName", model.name);
        // Request code 0 is used. Any result comes back to ModelsCatalogActivity.
        activity.startActivityForResult(intent, 0);
    }
}
