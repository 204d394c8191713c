/*
 * Opens a TimePickerFragment for the end of the silent hours, with the settings fragment as target
 * so that onTimeSet can write back to its map.
 */
package com.quariren.android.weather4d.settings;

import android.view.View;

final class SilentEndClickListener implements
		View.OnClickListener {
	final NotificationsSettingsFragment fragment;
	SilentEndClickListener(NotificationsSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		NotificationsSettingsFragment.TimePickerFragment newFragment = new NotificationsSettingsFragment.TimePickerFragment();
		newFragment.setTargetFragment(fragment, 0);
		newFragment.setHourKey("NotificationSilentEndTimeHour");
		newFragment.setMinuteKey("NotificationSilentEndTimeMinute");
		// The "timePicker" tag is the same one the start-time listener uses.
		newFragment.show(fragment.getFragmentManager(), "timePicker");
	}
}
