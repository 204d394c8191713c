/*
 * Stores the silent-hours switch as "1" or "0" under NotificationSilent in the fragment's settings
 * map, and calls the activity's scheduleSave after each change.
 */
package com.quariren.android.weather4d.settings;

import android.widget.CompoundButton;

final class SilentSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final NotificationsSettingsFragment fragment;
	SilentSwitchListener(NotificationsSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			fragment.notificationSettings.put("NotificationSilent", "1");
		} else {
			fragment.notificationSettings.put("NotificationSilent", "0");
		}
		fragment.activity.scheduleSave();
	}
}
