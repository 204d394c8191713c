/*
 * When the sliding menu has opened, schedules the same delayed HUD hide as on close.
 */
package com.quariren.android.weather4d;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

final class MenuOpenedListener implements SlidingMenu.OnOpenedListener {
	final MainActivity activity;

	MenuOpenedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onOpened() {
		this.activity.hideHudDelayed();
	}
}
