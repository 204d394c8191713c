/*
 * Shows the CAPE settings page: two seek bars set the maximum and the threshold, each with a J/Kg
 * label, and a switch sets whether values are shown. Each control carries its settings key as a
 * tag, and this fragment is the listener for all of them, so every position change, whether made
 * by the user or set in code, is written back through the host's putSetting. updateViews pulls the
 * map from the host and pushes it into the controls, so onCreateView must have bound them first.
 * The static mergeDefaults fills the three CAPE keys into a given map.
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
 * A preference fragment for the CAPE preferences.
 *
 */
public final class CapeSettingsFragment extends BaseSettingsFragment
{
	
	/** Default settings **/
	private static final Map<String, String> DEFAULTS = new HashMap<String, String>();
	static
	{
		DEFAULTS.put("CapeMax", "15");
		DEFAULTS.put("CapeShowValues", "1");
		DEFAULTS.put("CapeThreshold", "4");
	}
	
	/**
	 * Adds each CAPE default whose key is absent and leaves present keys alone; for example, a map
	 * holding CapeMax "20" keeps 20 but gains CapeThreshold "4".
	 */
	public static void mergeDefaults(HashMap<String, String> settings)
	{
		for (Map.Entry<String, String> val : DEFAULTS.entrySet())
		{
			final String key = val.getKey();
			final String value = val.getValue();

			if (!settings.containsKey(key))
			{
				settings.put(key, value);
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.quariren.android.weather4d.settings.BaseSettingsFragment#updateViews()
	 */
	@Override
	public final void updateViews()
	{
		settings = ((SettingsCallbacks) getActivity()).getSettings();
		// The host may return null, and the controls then keep whatever they already show.
		if (settings == null)
		{
			return;
		}
		capeMaxSeekBar.setProgress(getIntSetting("CapeMax"));
		// setProgress fires the listener only when the position actually changes, so this direct
		// call makes sure the label is filled; it also writes the value back through putSetting.
		onProgressChanged(capeMaxSeekBar, getIntSetting("CapeMax"), false);
		
		thresholdSeekBar.setProgress(getIntSetting("CapeThreshold"));
		onProgressChanged(thresholdSeekBar, getIntSetting("CapeThreshold"), false);
		
		showCapeValuesSwitch.setChecked(getIntSetting("CapeShowValues") == 1);

	}
	
	/* UI views */
	View		capeRow;
	SeekBar		capeMaxSeekBar;
	TextView	capeMaxValue;
	SeekBar		thresholdSeekBar;
	TextView	thresholdValue;
	Switch		showCapeValuesSwitch;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.fragment_cape_settings, container, false);
		
		capeRow = rootView.findViewById(R.id.pressure_settings);
		capeRow.setOnClickListener(new CapeBackClickListener(this));
		capeMaxSeekBar = (SeekBar) rootView.findViewById(R.id.cape_max_seekbar);
		capeMaxValue = (TextView) rootView.findViewById(R.id.cape_max_value);
		// The placeholder 101 is clamped to the bar's max at that point, and setMax(55) then
		// clamps it to 55. All of this happens before the listener is attached, so nothing is
		// written.
		capeMaxSeekBar.setProgress(101);
		capeMaxSeekBar.setMax(55);
		capeMaxSeekBar.setOnSeekBarChangeListener(this);
		capeMaxSeekBar.setTag(R.id.KEY, "CapeMax");
		thresholdSeekBar = (SeekBar) rootView.findViewById(R.id.threshold_seekbar);
		thresholdValue = (TextView) rootView.findViewById(R.id.threshold_value);
		thresholdSeekBar.setProgress(101);
		thresholdSeekBar.setMax(29);
		thresholdSeekBar.setOnSeekBarChangeListener(this);
		thresholdSeekBar.setTag(R.id.KEY, "CapeThreshold");
		showCapeValuesSwitch = (Switch) rootView.findViewById(R.id.show_cape_value_switch);
		showCapeValuesSwitch.setOnCheckedChangeListener(this);
		showCapeValuesSwitch.setTag(R.id.KEY, "CapeShowValues");
				
		// Runs after every listener is attached, so the values it sets are also written back
		// through putSetting.
		updateViews();
		
		//listen for settings changes
		((SettingsCallbacks) getActivity()).addObserver(this);
		
		return rootView;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// The int sum is computed before the text is joined. The max label is progress times 100
		// plus 500: the default 15 shows 2000 J/Kg, and the range 0 to 55 gives 500 to 6000. The
		// threshold label adds 100 instead: the default 4 shows 500 J/Kg, and 0 to 29 gives 100 to
		// 3000.
		if (seekBar == capeMaxSeekBar) capeMaxValue.setText((progress * 100) + 500 + " J/Kg");
		if (seekBar == thresholdSeekBar) thresholdValue.setText((progress * 100) + 100 + " J/Kg");
		
		String key = (String) seekBar.getTag(R.id.KEY);
		((SettingsCallbacks) getActivity()).putSetting(key, progress + "");
	}
}
