/*
 * Reacts to global layout passes only when the grib view's size has changed since the last pass.
 * It then recolors the action bar subtitle, schedules a layout, prepares the active tool again and
 * tells the grib controller about the resize.
 */
package com.quariren.android.weather4d;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.ViewTreeObserver;
import android.widget.TextView;

final class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final MainActivity activity;
	int lastWidth;

	LayoutSizeListener(MainActivity activity) {
		this.activity = activity;
		// Starting at -1 makes the first layout that has a grib view count as a change.
		this.lastWidth = -1;
		this.lastHeight = -1;
	}

	int lastHeight;

	@Override
	public final void onGlobalLayout() {
		if (MainActivity.gribView != null) {
			int width = MainActivity.gribView.getWidth();
			int height = MainActivity.gribView.getHeight();
			if ((width != this.lastWidth) || (height != this.lastHeight)) {
				this.lastWidth = width;
				this.lastHeight = height;
				// The subtitle view is looked up by its platform resource name and set to a fixed
				// color.
				int subtitleId = Resources.getSystem().getIdentifier("action_bar_subtitle", "id",
						"android");
				((TextView) this.activity.findViewById(subtitleId)).setTextColor(Color
						.parseColor("#33b5e5"));
				this.activity.scheduleLayout();
				if (this.activity.activeTool != null) {
					this.activity.activeTool.onPreShow();
				}
				if (MainActivity.gribView != null) {
					GribViewController.onViewResized();
				}
			}
		}
	}
}
