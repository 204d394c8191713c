/*
 * Settings screen for map pictograms: a size seek bar plus switches for forecast symbols and city
 * names. onCreateView stores each control's setting key in its KEY tag, hooks the control to the
 * base listeners, fills it through updateViews and registers the fragment as an observer. Seek bar
 * moves are shown and stored by onProgressChanged, switch flips by the base onCheckedChanged.
 * applyDefaults seeds the three keys without overwriting stored values.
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

public final class PictosSettingsFragment extends BaseSettingsFragment {
    /**
     * Default value per key, shared by all instances and filled once in the static block.
     */
    private static final Map<String, String> defaults = new HashMap<>();
    View settingsView;
    SeekBar sizeSeekBar;
    TextView sizeValue;
    Switch symbolsSwitch;
    Switch cityNamesSwitch;

    static {
        defaults.put("PictosShowSymbols", "1");
        defaults.put("PictosShowCityNames", "1");
        // The size default of 50 is the middle of the 0 to 100 bar, which onProgressChanged shows
        // as "0 %".
        defaults.put("PictosSize", "50");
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
        View ret = inflater.inflate(R.layout.fragment_pictos_settings, container, false);
        this.settingsView = ret.findViewById(R.id.pictos_settings);
        this.settingsView.setOnClickListener(new PictosBackClickListener(this));
        this.sizeSeekBar = (SeekBar) ret.findViewById(R.id.pictos_size_seekbar);
        this.sizeValue = (TextView) ret.findViewById(R.id.pictos_size_value);
        // The progress is set before the max; the stored value is applied later by updateViews.
        this.sizeSeekBar.setProgress(101);
        this.sizeSeekBar.setMax(100);
        this.sizeSeekBar.setOnSeekBarChangeListener(this);
        this.sizeSeekBar.setTag(R.id.KEY, "PictosSize");
        this.symbolsSwitch = (Switch) ret.findViewById(R.id.show_forecast_symbols);
        this.symbolsSwitch.setOnCheckedChangeListener(this);
        this.symbolsSwitch.setTag(R.id.KEY, "PictosShowSymbols");
        this.cityNamesSwitch = (Switch) ret.findViewById(R.id.show_city_names);
        this.cityNamesSwitch.setOnCheckedChangeListener(this);
        this.cityNamesSwitch.setTag(R.id.KEY, "PictosShowCityNames");
        updateViews();
        ((SettingsCallbacks) getActivity()).addObserver(this);
        return ret;
    }

    public final void updateViews() {
        // While the host returns null settings, nothing is changed and the controls keep their
        // inflated state.
        this.settings = ((SettingsCallbacks) getActivity()).getSettings();
        if (this.settings != null) {
            this.sizeSeekBar.setProgress(getIntSetting("PictosSize"));
            // Called directly so the label is set even when setProgress leaves the progress
            // unchanged and fires no callback; this also writes the value back through putSetting.
            onProgressChanged(this.sizeSeekBar, getIntSetting("PictosSize"), false);
            // Any value other than 1 turns the switch off, including a missing key, which
            // getIntSetting reads as 0.
            this.symbolsSwitch.setChecked(getIntSetting("PictosShowSymbols") == 1);
            this.cityNamesSwitch.setChecked(getIntSetting("PictosShowCityNames") == 1);
        }
    }

    /**
     * Every change, from the user or from updateViews, is written back with putSetting under the
     * bar's KEY tag.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == this.sizeSeekBar) {
            // The size is shown relative to the middle of the bar.
            // Example: progress 0 shows "-50 %" and progress 100 shows "50 %".
            this.sizeValue.setText(progress - 50 + " %");
        }
        ((SettingsCallbacks) getActivity()).putSetting((String) seekBar.getTag(R.id.KEY), "" + progress);
    }
}
