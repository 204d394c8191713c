/*
 * When the sliding menu has fully closed, schedules the activity's delayed HUD hide.
 */
package com.quariren.android.weather4d;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

final class MenuClosedListener implements SlidingMenu.OnClosedListener {
	final MainActivity activity;

	MenuClosedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClosed() {
		activity.hideHudDelayed();
	}
}
