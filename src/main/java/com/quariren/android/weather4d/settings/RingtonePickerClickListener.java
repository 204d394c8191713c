/*
 * Opens the system ringtone picker for one model's row and preselects the stored URI if there is
 * one. It records the row's key and icon on the fragment, so the fragment's onActivityResult can
 * store the choice and update that icon.
 */
package com.quariren.android.weather4d.settings;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.quariren.android.weather4d.ModelCatalog;

final class RingtonePickerClickListener implements View.OnClickListener {
	final NotificationsSettingsFragment fragment;
	private final ModelCatalog.Model model;
	private final String prefKey;
	private final ImageView iconView;

	RingtonePickerClickListener(NotificationsSettingsFragment fragment,
			final ModelCatalog.Model model, final String prefKey,
			final ImageView ringtonePickerIcon) {
		this.fragment = fragment;
		this.model = model;
		this.prefKey = prefKey;
		this.iconView = ringtonePickerIcon;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(
				RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
				model.name);
		String key = model.name + "-ringtone";
		String ringtonePref = fragment.notificationSettings.get(key);
		// With no stored value the picker gets no existing or default URI. When one is set, the
		// same URI fills both.
		if (ringtonePref != null && !ringtonePref.contentEquals("")) {
			Uri uri = Uri.parse(ringtonePref);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					uri);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
					uri);
		}
		// Set before the launch, because the result arrives later in the fragment and not here.
		fragment.pendingKey = prefKey;
		fragment.ringtoneIcon = iconView;
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		fragment.startActivityForResult(intent, 1);
	}
}
