/*
 * Settings screen for precipitation display: seek bars for transparency, maximum gradient and
 * threshold, a display-mode chooser and a show-values switch. onCreateView tags each control with
 * its setting key and hooks it to the base listeners. The display mode uses the tag-driven dialog
 * in BaseSettingsFragment.onClick. updateViews then fills the controls from the host settings, and
 * the fragment registers for changes. onProgressChanged turns each bar's raw progress into its
 * label and stores the raw progress. applyDefaults seeds the five keys without overwriting stored
 * values.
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

public final class PrecipitationsSettingsFragment extends BaseSettingsFragment {
    /**
     * Default value per key, shared by all instances and filled once in the static block.
     */
    private static final Map<String, String> defaults = new HashMap<>();
    SeekBar maxGradientSeekBar;
    TextView maxGradientValue;
    TextView displayModeValue;
    View settingsView;
    SeekBar thresholdSeekBar;
    TextView thresholdValue;
    View displayModeView;
    Switch showValuesSwitch;
    SeekBar transparencySeekBar;
    TextView transparencyValue;
    String unit;

    static {
        defaults.put("PrecipitationsDisplayMode", "0");
        defaults.put("PrecipitationsTransparency", "0");
        defaults.put("PrecipitationsMaxGradient", "1");
        defaults.put("PrecipitationsThreshold", "1");
        defaults.put("PrecipitationsShowValues", "0");
    }

    // Adds the default value of every key missing from the given settings.
    public static void applyDefaults(HashMap<String, String> settings) {
        for (Map.Entry<String, String> e : defaults.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            if (!settings.containsKey(key)) {
                settings.put(key, value);
            }
        }
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_precipitations_settings, container, false);
        // The unit label is read each time the view is created and appended to the gradient and
        // threshold labels.
        this.unit = getResources().getString(R.string.precipitations_unit_0);
        this.settingsView = ret.findViewById(R.id.precipitations_settings);
        this.settingsView.setOnClickListener(new PrecipitationsBackClickListener(this));
        this.transparencySeekBar = (SeekBar) ret.findViewById(R.id.transparency_seekbar);
        this.transparencyValue = (TextView) ret.findViewById(R.id.transparency_value);
        // The progress is set before the max; the stored value is applied later by updateViews.
        this.transparencySeekBar.setProgress(101);
        this.transparencySeekBar.setMax(100);
        this.transparencySeekBar.setOnSeekBarChangeListener(this);
        this.transparencySeekBar.setTag(R.id.KEY, "PrecipitationsTransparency");
        this.maxGradientSeekBar = (SeekBar) ret.findViewById(R.id.max_gradient_seekbar);
        this.maxGradientValue = (TextView) ret.findViewById(R.id.max_gradient_value);
        this.maxGradientSeekBar.setProgress(101);
        // The range 0 to 15 is shown offset by one, as 1 to 16 units.
        this.maxGradientSeekBar.setMax(15);
        this.maxGradientSeekBar.setOnSeekBarChangeListener(this);
        this.maxGradientSeekBar.setTag(R.id.KEY, "PrecipitationsMaxGradient");
        this.thresholdSeekBar = (SeekBar) ret.findViewById(R.id.threshold_seekbar);
        this.thresholdValue = (TextView) ret.findViewById(R.id.threshold_value);
        this.thresholdSeekBar.setProgress(101);
        // The range 0 to 50 is shown in tenths offset by one, as 0.1 to 5.1 units.
        this.thresholdSeekBar.setMax(50);
        this.thresholdSeekBar.setOnSeekBarChangeListener(this);
        this.thresholdSeekBar.setTag(R.id.KEY, "PrecipitationsThreshold");
        this.displayModeView = ret.findViewById(R.id.display_mode);
        this.displayModeValue = (TextView) ret.findViewById(R.id.display_mode_value);
        // BaseSettingsFragment.onClick reads these four tags to build the dialog: the
        // display_modes array supplies the choices, and the stored index preselects one of them.
        this.displayModeView.setTag(R.id.ITEMS, getResources().getStringArray(R.array.display_modes));
        this.displayModeView.setTag(R.id.TITLE, getResources().getString(R.string.display_mode));
        this.displayModeView.setTag(R.id.VALUE, this.displayModeValue);
        this.displayModeView.setTag(R.id.KEY, "PrecipitationsDisplayMode");
        this.displayModeView.setOnClickListener(this);
        this.showValuesSwitch = (Switch) ret.findViewById(R.id.show_values_switch);
        this.showValuesSwitch.setOnCheckedChangeListener(this);
        this.showValuesSwitch.setTag(R.id.KEY, "PrecipitationsShowValues");
        updateViews();
        ((SettingsCallbacks) getActivity()).addObserver(this);
        return ret;
    }

    public final void updateViews() {
        this.settings = ((SettingsCallbacks) getActivity()).getSettings();
        if (this.settings != null) {
            // The stored index must lie within display_modes; an index past its end throws
            // ArrayIndexOutOfBoundsException, and a missing value shows the first item.
            this.displayModeValue.setText(getResources().getStringArray(R.array.display_modes)[getIntSetting("PrecipitationsDisplayMode")]);
            this.transparencySeekBar.setProgress(getIntSetting("PrecipitationsTransparency"));
            // Each bar's label is refreshed by calling onProgressChanged directly, which also
            // writes the value back through putSetting.
            onProgressChanged(this.transparencySeekBar, getIntSetting("PrecipitationsTransparency"), false);
            this.maxGradientSeekBar.setProgress(getIntSetting("PrecipitationsMaxGradient"));
            onProgressChanged(this.maxGradientSeekBar, getIntSetting("PrecipitationsMaxGradient"), false);
            this.thresholdSeekBar.setProgress(getIntSetting("PrecipitationsThreshold"));
            onProgressChanged(this.thresholdSeekBar, getIntSetting("PrecipitationsThreshold"), false);
            this.showValuesSwitch.setChecked(getIntSetting("PrecipitationsShowValues") == 1);
        }
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == this.maxGradientSeekBar) {
            // With the default "1" the label reads "2" followed by the unit.
            this.maxGradientValue.setText(progress + 1 + " " + this.unit);
        }
        // Example: progress 0 shows 0.1, progress 9 shows 1.0 and the maximum 50 shows 5.1; the
        // decimal separator follows the default locale.
        if (seekBar == this.thresholdSeekBar) {
            // The threshold is stored in tenths of the unit, offset by one.
            this.thresholdValue.setText(String.format("%.1f " + this.unit, (progress + 1) / 10.0f));
        }
        if (seekBar == this.transparencySeekBar) {
            // Transparency is shown as the raw progress, 0 to 100 %.
            this.transparencyValue.setText(progress + " %");
        }
        ((SettingsCallbacks) getActivity()).putSetting((String) seekBar.getTag(R.id.KEY), "" + progress);
    }
}
