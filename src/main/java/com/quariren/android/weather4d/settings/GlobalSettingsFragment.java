/*
 * Builds the global settings page and owns the built-in defaults that decide which keys count as
 * user settings. onCreateView binds each control and tags it with its settings key. Rows also
 * carry an item array, a title and the TextView that shows their value, and this fragment is the
 * click, check and seek listener for all of them. updateViews then fills every control from the
 * map the host returns, using the stored numbers as indexes into resource arrays.
 * GlobalSettingsActivity uses the static mergeDefaults when it loads settings and isKnownKey when
 * it routes each putSetting.
 */
package com.quariren.android.weather4d.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.quariren.android.weather4d.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A preference fragment for the global settings.
 */
public class GlobalSettingsFragment extends BaseSettingsFragment
{

	/**
	 * Values are strings like every setting, so "00" and "06" parse to 0 and 6. Adding a key here
	 * also makes isKnownKey route it into the user map.
	 */
	private static final Map<String, String>	DEFAULTS	= new HashMap<String, String>();

	static
	{

		DEFAULTS.put("NavigationEnabled", "0");
		DEFAULTS.put("TimeGesture", "0");
		DEFAULTS.put("TimeStep", "1");
		DEFAULTS.put("PlayLoop", "1");
		DEFAULTS.put("HideStatusBar", "1");
		DEFAULTS.put("ShowAnalogClock", "1");
		DEFAULTS.put("LandscapeFullScreen", "0");
		DEFAULTS.put("TemperatureUnit", "0");
		DEFAULTS.put("WindUnit", "1");
		DEFAULTS.put("PrecipitationsUnit", "0");
		DEFAULTS.put("WavesHeightUnit", "0");
		DEFAULTS.put("CurrentsUnit", "0");
		DEFAULTS.put("SpeedUnit", "0");
		DEFAULTS.put("DistanceUnit", "0");
		DEFAULTS.put("GestureSensitivity", "50");
		DEFAULTS.put("NotificationSilentStartTimeHour", "23");
		DEFAULTS.put("NotificationSilentStartTimeMinute", "00");
		DEFAULTS.put("NotificationSilentEndTimeHour", "06");
		DEFAULTS.put("NotificationSilentEndTimeMinute", "00");
		DEFAULTS.put("NotificationSilent", "0");
		DEFAULTS.put("NotificationVibrator", "1");
		DEFAULTS.put("NotificationLED", "1");
		DEFAULTS.put("ShowLocation", "1");
		DEFAULTS.put("CacheSize", "1000");
		DEFAULTS.put("CacheLocation", "0");
	}

	/**
	 * Keeps any value already present and adds only missing keys, then passes the same map on to
	 * MapSettings.mergeDefaults and SimulationSettingsFragment.applyDefaults.
	 */
	public static void mergeDefaults(HashMap<String, String> settings)
	{
		for (Map.Entry<String, String> val : DEFAULTS.entrySet())
		{
			String key = val.getKey();
			String value = val.getValue();

			if (!settings.containsKey(key))
			{
				settings.put(key, value);
			}
		}
		MapSettings.mergeDefaults(settings);
		SimulationSettingsFragment.applyDefaults(settings);
	}

	/**
	 * True for a key in any of the three sets. GlobalSettingsActivity.putSetting stores keys that
	 * return true in the user map and all other keys in the defaults map.
	 */
	public static boolean isKnownKey(String key)
	{
		return DEFAULTS.containsKey(key) || MapSettings.isKnownKey(key) || SimulationSettingsFragment.isSimulationKey(key);
	}

	/*
	 * (non-Javadoc)
	 * @see com.quariren.android.weather4d.settings.BaseSettingsFragment#updateViews()
	 */
	@Override
	public final void updateViews()
	{
		// When the host is GlobalSettingsActivity, it hands the user map only to calls made from
		// this exact class, so this call has to stay in this class's own method.
		settings = ((SettingsCallbacks) getActivity()).getSettings();
		if (settings == null)
		{
			return;
		}

		// Each stored number is an index into the matching string array and must be below that
		// array's length; TimeGesture "0" picks the first entry and TimeStep "1" the second.
		timeGestureValue.setText(getResources().getStringArray(R.array.time_gestures)[getIntSetting("TimeGesture")]);
		timeStepValue.setText(getResources().getStringArray(R.array.time_steps)[getIntSetting("TimeStep")]);

		// HideStatusBar defaults to 1, so an unchanged setting shows the second entry of
		// status_bar_options.
		statusBarValue.setText(getResources().getStringArray(R.array.status_bar_options)[getIntSetting("HideStatusBar")]);

		gestureSensitivitySeekBar.setProgress(getIntSetting("GestureSensitivity"));
		// Fills the label when the position did not change (the max on a new page).
		onProgressChanged(gestureSensitivitySeekBar, getIntSetting("GestureSensitivity"), false);

		temperatureValue.setText(getResources().getStringArray(R.array.temperature_units)[getIntSetting("TemperatureUnit")]);
		windValue.setText(getResources().getStringArray(R.array.wind_units)[getIntSetting("WindUnit")]);
		precipitationsValue.setText(getResources().getStringArray(R.array.precipitations_units)[getIntSetting("PrecipitationsUnit")]);
		heightValue.setText(getResources().getStringArray(R.array.height_units)[getIntSetting("WavesHeightUnit")]);
		currentsValue.setText(getResources().getStringArray(R.array.currents_units)[getIntSetting("CurrentsUnit")]);
		speedValue.setText(getResources().getStringArray(R.array.speed_units)[getIntSetting("SpeedUnit")]);
		distanceValue.setText(getResources().getStringArray(R.array.dist_units)[getIntSetting("DistanceUnit")]);

		// Only the value 1 checks a switch; 0 or any other number leaves it off.
		showLocationSwitch.setChecked(getIntSetting("ShowLocation") == 1);
		analogClockSwitch.setChecked(getIntSetting("ShowAnalogClock") == 1);
		loopPlaySwitch.setChecked(getIntSetting("PlayLoop") == 1);
		fullScreenSwitch.setChecked(getIntSetting("LandscapeFullScreen") == 1);
	}

	/**
	 * Each row View receives the tags and the click listener, and its paired TextView shows the
	 * current entry.
	 */
	View		timeGestureRow;
	TextView	timeGestureValue;
	View		timeStepRow;
	TextView	timeStepValue;

	Switch		loopPlaySwitch;
	SeekBar		gestureSensitivitySeekBar;
	TextView	gestureSensitivityValue;
	Switch		showLocationSwitch;
	Switch		analogClockSwitch;
	View		statusBarRow;
	TextView	statusBarValue;
	Switch		fullScreenSwitch;

	View		temperatureRow;
	TextView	temperatureValue;
	View		windRow;
	TextView	windValue;
	View		precipitationsRow;
	TextView	precipitationsValue;
	View		heightRow;
	TextView	heightValue;
	View		currentsRow;
	TextView	currentsValue;
	View		speedRow;
	TextView	speedValue;
	View		distanceRow;
	TextView	distanceValue;

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_global_settings, container, false);

		// All rows share this fragment as their listener, and the ITEMS, TITLE, VALUE and KEY tags
		// hold what differs from one row to the next.
		timeGestureRow = rootView.findViewById(R.id.time_gesture);
		timeGestureValue = (TextView) rootView.findViewById(R.id.time_gesture_value);
		timeGestureRow.setTag(R.id.ITEMS, getResources().getStringArray(R.array.time_gestures));
		timeGestureRow.setTag(R.id.TITLE, getResources().getString(R.string.time_gesture));
		timeGestureRow.setTag(R.id.VALUE, timeGestureValue);
		timeGestureRow.setTag(R.id.KEY, "TimeGesture");
		timeGestureRow.setOnClickListener(this);

		timeStepRow = rootView.findViewById(R.id.time_step);
		timeStepValue = (TextView) rootView.findViewById(R.id.time_step_value);
		timeStepRow.setTag(R.id.ITEMS, getResources().getStringArray(R.array.time_steps));
		timeStepRow.setTag(R.id.TITLE, getResources().getString(R.string.time_step));
		timeStepRow.setTag(R.id.VALUE, timeStepValue);
		timeStepRow.setTag(R.id.KEY, "TimeStep");
		timeStepRow.setOnClickListener(this);

		// Switches need only the key tag, because their checked state is set by updateViews.
		loopPlaySwitch = (Switch) rootView.findViewById(R.id.loop_play_switch);
		loopPlaySwitch.setOnCheckedChangeListener(this);
		loopPlaySwitch.setTag(R.id.KEY, "PlayLoop");

		gestureSensitivitySeekBar = (SeekBar) rootView.findViewById(R.id.gesture_sensitivity_seekbar);
		gestureSensitivityValue = (TextView) rootView.findViewById(R.id.gesture_sensitivity_value);
		// 101 is clamped to the bar's current max before the listener is attached, so nothing is
		// saved. updateViews then sets the stored value and fills the label.
		gestureSensitivitySeekBar.setProgress(101);
		// Gives a 0 to 100 range, which onProgressChanged shows as -50 to +50 %.
		gestureSensitivitySeekBar.setMax(100);
		gestureSensitivitySeekBar.setOnSeekBarChangeListener(this);
		gestureSensitivitySeekBar.setTag(R.id.KEY, "GestureSensitivity");

		showLocationSwitch = (Switch) rootView.findViewById(R.id.show_location_switch);
		showLocationSwitch.setOnCheckedChangeListener(this);
		showLocationSwitch.setTag(R.id.KEY, "ShowLocation");

		analogClockSwitch = (Switch) rootView.findViewById(R.id.show_analog_clock_switch);
		analogClockSwitch.setOnCheckedChangeListener(this);
		analogClockSwitch.setTag(R.id.KEY, "ShowAnalogClock");

		statusBarRow = rootView.findViewById(R.id.status_bar);
		statusBarValue = (TextView) rootView.findViewById(R.id.status_bar_value);
		statusBarRow.setTag(R.id.ITEMS, getResources().getStringArray(R.array.status_bar_options));
		statusBarRow.setTag(R.id.TITLE, getResources().getString(R.string.hide_status_bar));
		statusBarRow.setTag(R.id.VALUE, statusBarValue);
		statusBarRow.setTag(R.id.KEY, "HideStatusBar");
		statusBarRow.setOnClickListener(this);

		View defaultZoneSettings = rootView.findViewById(R.id.default_settings);

		fullScreenSwitch = (Switch) rootView.findViewById(R.id.full_screen_in_landscape_switch);
		fullScreenSwitch.setOnCheckedChangeListener(this);
		fullScreenSwitch.setTag(R.id.KEY, "LandscapeFullScreen");

		temperatureRow = rootView.findViewById(R.id.temperature_unit);
		temperatureValue = (TextView) rootView.findViewById(R.id.temperature_unit_value);
		temperatureRow.setTag(R.id.ITEMS, getResources().getStringArray(R.array.temperature_units));
		temperatureRow.setTag(R.id.TITLE, getResources().getString(R.string.temperature));
		temperatureRow.setTag(R.id.VALUE, temperatureValue);
		temperatureRow.setTag(R.id.KEY, "TemperatureUnit");
		temperatureRow.setOnClickListener(this);

		windRow = rootView.findViewById(R.id.wind_unit);
		windValue = (TextView) rootView.findViewById(R.id.wind_unit_value);
		windRow.setTag(R.id.ITEMS, getResources().getStringArray(R.array.wind_units));
		windRow.setTag(R.id.TITLE, getResources().getString(R.string.wind));
		windRow.setTag(R.id.VALUE, windValue);
		windRow.setTag(R.id.KEY, "WindUnit");
		windRow.setOnClickListener(this);

		precipitationsRow = rootView.findViewById(R.id.precipitations_unit);
		precipitationsValue = (TextView) rootView.findViewById(R.id.precipitations_unit_value);
		precipitationsRow.setTag(R.id.ITEMS, getResources().getStringArray(R.array.precipitations_units));
		precipitationsRow.setTag(R.id.TITLE, getResources().getString(R.string.precipitations));
		precipitationsRow.setTag(R.id.VALUE, precipitationsValue);
		precipitationsRow.setTag(R.id.KEY, "PrecipitationsUnit");
		precipitationsRow.setOnClickListener(this);

		heightRow = rootView.findViewById(R.id.height_unit);
		heightValue = (TextView) rootView.findViewById(R.id.height_unit_value);
		heightRow.setTag(R.id.ITEMS, getResources().getStringArray(R.array.height_units));
		heightRow.setTag(R.id.TITLE, getResources().getString(R.string.waves_height));
		heightRow.setTag(R.id.VALUE, heightValue);
		heightRow.setTag(R.id.KEY, "WavesHeightUnit");
		heightRow.setOnClickListener(this);

		currentsRow = rootView.findViewById(R.id.currents_unit);
		currentsValue = (TextView) rootView.findViewById(R.id.currents_unit_value);
		currentsRow.setTag(R.id.ITEMS, getResources().getStringArray(R.array.currents_units));
		currentsRow.setTag(R.id.TITLE, getResources().getString(R.string.currents));
		currentsRow.setTag(R.id.VALUE, currentsValue);
		currentsRow.setTag(R.id.KEY, "CurrentsUnit");
		currentsRow.setOnClickListener(this);

		speedRow = rootView.findViewById(R.id.speed_unit);
		speedValue = (TextView) rootView.findViewById(R.id.speed_unit_value);
		speedRow.setTag(R.id.ITEMS, getResources().getStringArray(R.array.speed_units));
		speedRow.setTag(R.id.TITLE, getResources().getString(R.string.speed));
		speedRow.setTag(R.id.VALUE, speedValue);
		speedRow.setTag(R.id.KEY, "SpeedUnit");
		speedRow.setOnClickListener(this);

		distanceRow = rootView.findViewById(R.id.distance_unit);
		distanceValue = (TextView) rootView.findViewById(R.id.distance_unit_value);
		distanceRow.setTag(R.id.ITEMS, getResources().getStringArray(R.array.dist_units));
		distanceRow.setTag(R.id.TITLE, getResources().getString(R.string.distance));
		distanceRow.setTag(R.id.VALUE, distanceValue);
		distanceRow.setTag(R.id.KEY, "DistanceUnit");
		distanceRow.setOnClickListener(this);

		// These three rows store no value, so they get their own listener objects and no KEY tag.
		defaultZoneSettings.setOnClickListener(new OpenRootSettingsClickListener(this));

		View notifications = rootView.findViewById(R.id.notifications_settings);
		notifications.setOnClickListener(new OpenNotificationsSettingsClickListener(this));
		View navigation = rootView.findViewById(R.id.navigation_settings);
		navigation.setOnClickListener(new OpenNavigationSettingsClickListener(this));

		// Runs after every listener is attached, so the values it pushes into the controls may
		// also be written back through putSetting.
		updateViews();

		return rootView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// The label is progress minus 50: the default 50 shows "0 %", 100 shows "50 %" and 0 shows
		// "-50 %". The int subtraction happens before the text is joined.
		if (seekBar == gestureSensitivitySeekBar) gestureSensitivityValue.setText(progress - 50 + " %");

		// Every change, including one set from code, is stored as a decimal string under the bar's
		// KEY tag.
		String key = (String) seekBar.getTag(R.id.KEY);
		((SettingsCallbacks) getActivity()).putSetting(key, progress + "");
	}
}
