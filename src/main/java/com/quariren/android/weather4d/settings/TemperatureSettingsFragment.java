/*
 * Builds the temperature layer settings page: display and mask mode pickers, transparency and
 * isoarea step bars, and an auto-scale switch, each bound to one Temperature* key. onCreateView
 * ties every control to its key and to this fragment as listener, fills the views through
 * updateViews and then registers with the activity as an observer. onProgressChanged both redraws
 * a bar's readout and stores the bar's position. RootSettingsFragment.applyDefaults calls
 * applyDefaults to add any missing Temperature* keys.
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

public final class TemperatureSettingsFragment extends BaseSettingsFragment {
    /**
     * The mode values are indexes into the display_modes and mask_modes arrays, and the step is a
     * bar position, not a number of degrees.
     */
    private static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("TemperatureDisplayMode", "1");
        DEFAULTS.put("TemperatureMaskMode", "1");
        DEFAULTS.put("TemperatureTransparency", "0");
        DEFAULTS.put("TemperatureIsoareaStep", "1");
        DEFAULTS.put("TemperatureAutoScale", "1");
    }

    View temperatureSettingsView;

    SeekBar transparencySeekBar;
    TextView transparencyValue;

    SeekBar isoareaSeekBar;
    TextView isoareaValue;

    View displayModeView;
    TextView displayModeValue;

    View maskModeView;
    TextView maskModeValue;

    Switch autoScaleSwitch;

    // Adds the default of every setting that is not yet present in the map.
    public static void applyDefaults(HashMap<String, String> settings) {
        for (Map.Entry<String, String> entry : DEFAULTS.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Keys that are already present are kept, so a stored choice is never reset here.
            if (!settings.containsKey(key)) {
                settings.put(key, value);
            }
        }
    }

    @Override
    public final void updateViews() {
        // With no settings map from the activity, the views are left as they are.
        settings = ((SettingsCallbacks) getActivity()).getSettings();
        if (settings != null) {
            // Stored numbers index the string arrays, so the default 1 shows the second label of
            // each array; the values must stay within the arrays.
            displayModeValue.setText(getResources().getStringArray(R.array.display_modes)[getIntSetting("TemperatureDisplayMode")]);
            maskModeValue.setText(getResources().getStringArray(R.array.mask_modes)[getIntSetting("TemperatureMaskMode")]);

            transparencySeekBar.setProgress(getIntSetting("TemperatureTransparency"));
            // setProgress reports no change when the position already matches, so the readout is
            // filled by this direct call instead.
            onProgressChanged(transparencySeekBar, getIntSetting("TemperatureTransparency"), false);

            isoareaSeekBar.setProgress(getIntSetting("TemperatureIsoareaStep"));
            onProgressChanged(isoareaSeekBar, getIntSetting("TemperatureIsoareaStep"), false);

            autoScaleSwitch.setChecked(getIntSetting("TemperatureAutoScale") == 1);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_temperature_settings, container, false);

        temperatureSettingsView = view.findViewById(R.id.temperature_settings);
        temperatureSettingsView.setOnClickListener(new TemperatureBackClickListener(this));

        transparencySeekBar = (SeekBar) view.findViewById(R.id.transparency_seekbar);
        transparencyValue = (TextView) view.findViewById(R.id.transparency_value);
        // 101 is clamped to the bar's current top, and setMax then fixes the range at 0 to 100.
        transparencySeekBar.setProgress(101);
        transparencySeekBar.setMax(100);
        transparencySeekBar.setOnSeekBarChangeListener(this);
        transparencySeekBar.setTag(R.id.KEY, "TemperatureTransparency");

        isoareaSeekBar = (SeekBar) view.findViewById(R.id.isoarea_seekbar);
        isoareaValue = (TextView) view.findViewById(R.id.isoarea_value);
        // The bar is pushed to the top first; setMax(9) then pulls it down to 9, so any stored
        // step below 9 is a real change on the first refresh.
        isoareaSeekBar.setProgress(101);
        // Positions 0 to 9 stand for steps of 1 to 10 degrees, as onProgressChanged shows them.
        isoareaSeekBar.setMax(9);
        isoareaSeekBar.setOnSeekBarChangeListener(this);
        isoareaSeekBar.setTag(R.id.KEY, "TemperatureIsoareaStep");

        displayModeView = view.findViewById(R.id.display_mode);
        displayModeValue = (TextView) view.findViewById(R.id.display_mode_value);
        // These tags give the click handler the labels to offer, the title, the TextView to update
        // and the key to store under.
        displayModeView.setTag(R.id.ITEMS, getResources().getStringArray(R.array.display_modes));
        displayModeView.setTag(R.id.TITLE, getResources().getString(R.string.display_mode));
        displayModeView.setTag(R.id.VALUE, displayModeValue);
        displayModeView.setTag(R.id.KEY, "TemperatureDisplayMode");
        displayModeView.setOnClickListener(this);

        maskModeView = view.findViewById(R.id.mask_mode);
        maskModeValue = (TextView) view.findViewById(R.id.mask_mode_value);
        maskModeView.setTag(R.id.ITEMS, getResources().getStringArray(R.array.mask_modes));
        maskModeView.setTag(R.id.TITLE, getResources().getString(R.string.mask));
        maskModeView.setTag(R.id.VALUE, maskModeValue);
        maskModeView.setTag(R.id.KEY, "TemperatureMaskMode");
        maskModeView.setOnClickListener(this);

        autoScaleSwitch = (Switch) view.findViewById(R.id.scale_auto_switch);
        autoScaleSwitch.setOnCheckedChangeListener(this);
        autoScaleSwitch.setTag(R.id.KEY, "TemperatureAutoScale");

        // Views are filled before the observer is added, so the page is current as soon as it
        // appears.
        updateViews();
        ((SettingsCallbacks) getActivity()).addObserver(this);

        return view;
    }

    /**
     * Both bars share this handler. Each branch redraws only its own readout, and the position is
     * then stored under the bar's key even when the change came from updateViews.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == isoareaSeekBar) {
            // The readout is one more than the position: the default position 1 reads 2° and the
            // top position 9 reads 10°.
            isoareaValue.setText(progress + 1 + "°");
        }
        if (seekBar == transparencySeekBar) {
            // Transparency is shown as the raw position, from 0 % to 100 %.
            transparencyValue.setText(progress + " %");
        }

        String key = (String) seekBar.getTag(R.id.KEY);
        ((SettingsCallbacks) getActivity()).putSetting(key, "" + progress);
    }
}
