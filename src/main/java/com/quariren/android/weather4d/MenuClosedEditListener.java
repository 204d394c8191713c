/*
 * When the sliding menu starts to close, leaves edit mode in the zone list and schedules a delayed
 * HUD hide.
 */
package com.quariren.android.weather4d;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

final class MenuClosedEditListener implements SlidingMenu.OnCloseListener {
	final MainActivity activity;
	
	MenuClosedEditListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClose() {
		activity.zoneListFragment.clearEditMode();
		activity.hideHudDelayed();
	}
}
