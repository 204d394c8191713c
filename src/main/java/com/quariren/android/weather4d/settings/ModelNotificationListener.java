/*
 * Records a model's notification checkbox as "1" or "0" in the fragment's settings map, under the
 * key it was built with, then calls the activity's scheduleSave.
 */
package com.quariren.android.weather4d.settings;

import android.widget.CompoundButton;

final class ModelNotificationListener implements CompoundButton.OnCheckedChangeListener {
	final NotificationsSettingsFragment fragment;
	private final String prefKey;

	ModelNotificationListener(NotificationsSettingsFragment fragment,
			final String prefKey) {
		this.fragment = fragment;
		this.prefKey = prefKey;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// The key has the form model name + "-notification", as built in addGroupView.
		if (isChecked) {
			fragment.notificationSettings.put(prefKey, "1");
		} else {
			fragment.notificationSettings.put(prefKey, "0");
		}
		fragment.activity.scheduleSave();
	}
}
