/*
 * Opens a TimePickerFragment that reads and writes the silent-hours start keys, with the settings
 * fragment as target so the pick reaches its map and labels.
 */
package com.quariren.android.weather4d.settings;

import android.view.View;

final class SilentStartClickListener implements View.OnClickListener {
	final NotificationsSettingsFragment fragment;

	SilentStartClickListener(NotificationsSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		NotificationsSettingsFragment.TimePickerFragment newFragment = new NotificationsSettingsFragment.TimePickerFragment();
		newFragment.setTargetFragment(fragment, 0);
		// updateTimeLabels reads these same keys for the start label.
		newFragment.setHourKey("NotificationSilentStartTimeHour");
		newFragment.setMinuteKey("NotificationSilentStartTimeMinute");
		newFragment.show(fragment.getFragmentManager(), "timePicker");
	}
}
