/*
 * Restyles the platform action bar title of a GridEditorActivity as a two-line monospace label and
 * then reapplies the activity's stored latitude, longitude and grid step bounds. Run as a
 * Runnable, it stores the title view it finds in the activity's actionBarTitle field.
 */
package com.quariren.android.weather4d;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

final class ActionBarTitleStyler implements Runnable {

    final GridEditorActivity activity;

    ActionBarTitleStyler(GridEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int title_id = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        // getIdentifier returns 0 when no such id exists, so the styling is skipped then, but
        // applyBounds still runs.
        if (title_id > 0) {
            activity.actionBarTitle = ((TextView) activity.findViewById(title_id));
            activity.actionBarTitle.setSingleLine(false);
            activity.actionBarTitle.setMaxLines(2);
            activity.actionBarTitle.setTypeface(Typeface.MONOSPACE);
            activity.actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            activity.actionBarTitle.setTextColor(activity.getResources().getColor(R.color.holo_blue_light));
        }
        activity.applyBounds(activity.latMin, activity.latMax, activity.lonMin, activity.lonMax, activity.gridStep);
    }
}
