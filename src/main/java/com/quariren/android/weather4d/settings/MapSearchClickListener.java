package com.quariren.android.weather4d.settings;

import android.view.View;

import org.json.JSONObject;

final class MapSearchClickListener
        implements View.OnClickListener {
    final LocationPickerActivity activity;

    MapSearchClickListener(LocationPickerActivity activity) {
        this.activity = activity;
    }

    /**
     * The typeof guard makes a click before the page script defines activityPerformSearch do
     * nothing instead of raising a script error.
     */
    @Override
    public final void onClick(View view) {
        // the search text is quoted as a JS string literal so quotes in it cannot break the script
        activity.webView
                .loadUrl("javascript:if (typeof activityPerformSearch == 'function') {activityPerformSearch("
                        + JSONObject.quote(activity.searchField.getText().toString()) + ")" +
                        "}");
    }
}
