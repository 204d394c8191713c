/*
 * Opens global settings for a result under GLOBAL_SETTINGS_REQUEST. It uses the dialog-styled
 * activity on big tablets and the full-screen activity on other devices.
 */
package com.quariren.android.weather4d;

import android.content.Intent;
import android.view.View;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;
import com.quariren.android.weather4d.settings.GlobalSettingsActivityDialog;

final class SettingsClickListener implements View.OnClickListener {
	final MainActivity activity;

	SettingsClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Both branches use the same request code, so the result handler receives the same code
		// from either activity.
		if (AppUtils.isBigTablet(this.activity)) {
			Intent settings = new Intent(this.activity,
					GlobalSettingsActivityDialog.class);
			this.activity.startActivityForResult(settings, MainActivity.GLOBAL_SETTINGS_REQUEST);
		} else {
			Intent settings = new Intent(this.activity,
					GlobalSettingsActivity.class);
			this.activity.startActivityForResult(settings, MainActivity.GLOBAL_SETTINGS_REQUEST);
		}
	}
}
