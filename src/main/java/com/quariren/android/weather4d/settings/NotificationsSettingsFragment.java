/*
 * Builds the notification settings screen: a nested, indented list of catalog groups with a
 * checkbox and ringtone icon per model, plus silent-hours, vibrator and LED switches and silent
 * start and end time rows. Every edit goes into the notificationSettings map fetched in
 * onCreateView and is followed by a call to the activity's scheduleSave. Time rows open
 * TimePickerFragment, which writes back through its target fragment. Ringtone picks go out through
 * startActivityForResult and come back in onActivityResult, with pendingKey and ringtoneIcon
 * naming the row in between.
 */
package com.quariren.android.weather4d.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quariren.android.weather4d.ModelCatalog;
import com.quariren.android.weather4d.R;

import java.util.Calendar;
import java.util.HashMap;

public final class NotificationsSettingsFragment extends Fragment {
	/**
	 * Set in onCreateView. Listeners call its scheduleSave after each edit, so it must be set
	 * before any view can fire.
	 */
	GlobalSettingsActivity activity;

	/**
	 * Holds string values: "1" or "0" flags, ringtone URIs or "" for none, and hour and minute
	 * numbers as decimal text.
	 */
	protected HashMap<String, String> notificationSettings;

	private LinearLayout catalogContainer;

	private ModelCatalog.Catalog catalog;

	Switch silentSwitch;
	TextView silentStartView;
	TextView silentEndView;
	Switch vibratorSwitch;
	Switch ledSwitch;

	/**
	 * Settings key of the row whose ringtone picker is open. RingtonePickerClickListener sets it,
	 * onActivityResult reads it, and the saved state keeps it through a recreation.
	 */
	String pendingKey;

	/**
	 * Icon to update when the pick returns. After a recreation it is rebound in addGroupView.
	 */
	ImageView ringtoneIcon;

	/**
	 * Inflates one group box and fills it with a row per model. It then recurses into subgroups
	 * with indent + 1, so they nest inside this group's container, and only then adds the box to
	 * c.
	 */
	private void addGroupView(ModelCatalog.GroupModels g, ViewGroup c, int indent) {
		LinearLayout gv = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.group_model_template, null);
		float scale = getResources().getDisplayMetrics().density;
		// Converts 40 dp to pixels with rounding. At density 1.5, 40 * 1.5 + 0.5 = 60.5 gives 60
		// px, so a group at indent 2 gets a 120 px left margin.
		int indentPixel = (int) (40 * scale + 0.5f);
		android.widget.LinearLayout.LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(indentPixel * indent, 0, 0, 0);

		gv.setLayoutParams(layoutParams);

		TextView gvl = (TextView) gv.findViewById(R.id.catalog_group_name);
		gvl.setText(g.name);

		LinearLayout gc = (LinearLayout) gv
				.findViewById(R.id.catalog_group_container);

		for (int j = 0; j < g.models.size(); j++) {
			final ModelCatalog.Model m = g.models.get(j);
			LinearLayout mv = (LinearLayout) activity.getLayoutInflater()
					.inflate(R.layout.notification_model_template, null);
			TextView mn = (TextView) mv.findViewById(R.id.catalog_model_name);
			CheckBox mcb = (CheckBox) mv
					.findViewById(R.id.catalog_model_checkbox);
			// All boxes share one id, so each is set from its stored value below and not from the
			// saved view state.
			mcb.setSaveEnabled(false);
			String key = m.name + "-notification";
			String v = notificationSettings.get(key);
			// A missing key reads as unchecked, and only the exact string "1" checks the box. The
			// listener is attached after this, so seeding the box writes nothing back.
			if (v != null) {
				mcb.setChecked(v.contentEquals("1"));
			} else {
				mcb.setChecked(false);
			}
			mcb.setOnCheckedChangeListener(new ModelNotificationListener(this,
					key));

			ImageView ringtonePickerIcon = (ImageView) mv
					.findViewById(R.id.model_ringtone);
			final String ringtoneKey = m.name + "-ringtone";
			String ringtone = notificationSettings.get(ringtoneKey);
			// An empty string is how a silent pick is stored, so it shows the same off icon as no
			// setting at all.
			if (ringtone == null || ringtone.contentEquals("")) {
				ringtonePickerIcon.setImageResource(R.drawable.ic_sound_off);
			} else {
				ringtonePickerIcon.setImageResource(R.drawable.ic_sound_on);
			}
			// A pick still pending through a recreation is applied to this row's new icon.
			if (ringtoneKey.equals(pendingKey)) {
				ringtoneIcon = ringtonePickerIcon;
			}

			ringtonePickerIcon
					.setOnClickListener(new RingtonePickerClickListener(this, m, ringtoneKey,
							ringtonePickerIcon));

			mn.setText(m.name);
			gc.addView(mv);
		}

		for (int i = 0; i < g.groups.size(); i++) {
			addGroupView(g.groups.get(i), gc, indent + 1);
		}

		c.addView(gv);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_notifications_settings,
				container, false);
		// The host must be a GlobalSettingsActivity, or this cast fails.
		activity = (GlobalSettingsActivity) getActivity();
		notificationSettings = GlobalSettingsActivity.getUserSettings();

		catalogContainer = (LinearLayout) rootView
				.findViewById(R.id.catalog_container);
		// Restored before the rows are built, so addGroupView can rebind ringtoneIcon for the
		// pending row.
		if (savedInstanceState != null) {
			pendingKey = savedInstanceState.getString("pendingKey");
		}

		ModelCatalog mc = ModelCatalog.getModelCatalog(activity);
		catalog = mc.getCatalog();

		// Top-level groups start at indent 0, and deeper nesting comes from addGroupView's
		// recursion.
		for (int i = 0; i < catalog.groups.size(); i++) {
			addGroupView(catalog.groups.get(i), catalogContainer, 0);
		}

		View silentStartRow = rootView
				.findViewById(R.id.silent_start_time);
		silentStartView = (TextView) rootView
				.findViewById(R.id.silent_start_time_value);
		silentStartRow.setOnClickListener(new SilentStartClickListener(this));

		View silentEndRow = rootView
				.findViewById(R.id.silent_end_time);
		silentEndView = (TextView) rootView
				.findViewById(R.id.silent_end_time_value);
		silentEndRow.setOnClickListener(new SilentEndClickListener(this));

		silentSwitch = (Switch) rootView.findViewById(R.id.silent_hours_switch);
		silentSwitch
				.setOnCheckedChangeListener(new SilentSwitchListener(this));
		// The stored flag is read as an int, and only 1 turns the switch on.
		silentSwitch.setChecked(GlobalSettingsActivity.getInt("NotificationSilent") == 1);

		vibratorSwitch = (Switch) rootView.findViewById(R.id.vibrator_switch);
		vibratorSwitch
				.setOnCheckedChangeListener(new NotificationVibratorListener(this));
		vibratorSwitch.setChecked(GlobalSettingsActivity.getInt("NotificationVibrator") == 1);

		ledSwitch = (Switch) rootView.findViewById(R.id.led_switch);
		ledSwitch
				.setOnCheckedChangeListener(new NotificationLedListener(this));
		ledSwitch.setChecked(GlobalSettingsActivity.getInt("NotificationLED") == 1);

		updateTimeLabels();
		return rootView;
	}

	/**
	 * Formats both silent-hour bounds with the device's time format, so hour 22 and minute 5 show
	 * as 22:05 or 10:05 PM, depending on the 12/24-hour setting. Only hour and minute are set; the
	 * rest of each Calendar is the current date and is not shown.
	 */
	public final void updateTimeLabels() {
		int startHour = GlobalSettingsActivity.getInt("NotificationSilentStartTimeHour");
		int startMinute = GlobalSettingsActivity.getInt("NotificationSilentStartTimeMinute");

		int endHour = GlobalSettingsActivity.getInt("NotificationSilentEndTimeHour");
		int endMinute = GlobalSettingsActivity.getInt("NotificationSilentEndTimeMinute");

		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, startHour);
		start.set(Calendar.MINUTE, startMinute);
		java.text.DateFormat tf = android.text.format.DateFormat
				.getTimeFormat(activity);
		silentStartView.setText(tf.format(start.getTime()));

		Calendar end = Calendar.getInstance();
		end.set(Calendar.HOUR_OF_DAY, endHour);
		end.set(Calendar.MINUTE, endMinute);
		silentEndView.setText(tf.format(end.getTime()));
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pendingKey", pendingKey);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Refreshes the labels each time the fragment comes back into view.
		updateTimeLabels();
	}

	/**
	 * Both keys must be set before show(), because onCreateDialog reads them to seed the picker.
	 * They are kept in the saved state through a recreation.
	 */
	public static final class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {
		private String hourKey;
		private String minuteKey;

		public final void setHourKey(String hourKey) {
			this.hourKey = hourKey;
		}

		public final void setMinuteKey(String minuteKey) {
			this.minuteKey = minuteKey;
		}

		@Override
		public final void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("hourKey", hourKey);
			outState.putString("minuteKey", minuteKey);
		}

		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			// After a recreation the keys come back from the saved state.
			if (savedInstanceState != null) {
				hourKey = savedInstanceState.getString("hourKey");
				minuteKey = savedInstanceState.getString("minuteKey");
			}
			int hour = GlobalSettingsActivity.getInt(hourKey);
			int minute = GlobalSettingsActivity.getInt(minuteKey);

			return new TimePickerDialog(getActivity(), this, hour, minute,
					android.text.format.DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The target is the fragment that the silent-time click listeners passed to
			// setTargetFragment.
			NotificationsSettingsFragment fragment = (NotificationsSettingsFragment) getTargetFragment();
			// Stored as decimal strings, so 7:30 gives "7" and "30". The labels are then redrawn
			// from these same keys.
			fragment.notificationSettings.put(hourKey, "" + hourOfDay);
			fragment.notificationSettings.put(minuteKey, "" + minute);
			fragment.activity.scheduleSave();
			fragment.updateTimeLabels();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled picker leaves the setting and the icon as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 1 is the one RingtonePickerClickListener passes to
			// startActivityForResult.
			case 1:
				Uri uri = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				// Because the silent entry is offered, a null URI means silence. It is stored as
				// "" to match the empty check in addGroupView.
				if (uri != null) {
					notificationSettings.put(pendingKey, uri.toString());
					ringtoneIcon.setImageResource(R.drawable.ic_sound_on);
				}
				else {
					notificationSettings.put(pendingKey, "");
					ringtoneIcon.setImageResource(R.drawable.ic_sound_off);
				}
				activity.scheduleSave();
				break;
			default:
				// Do nothing.
			}
		}
	}
}
