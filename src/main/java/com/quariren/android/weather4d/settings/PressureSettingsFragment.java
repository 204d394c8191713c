/*
 * Settings screen for pressure display: a seek bar for the isobar step and a switch for showing
 * pressure values. onCreateView tags both controls with their setting keys and hooks them to the
 * base listeners. updateViews then fills them from the host settings, and the fragment registers
 * for changes. onProgressChanged shows the step in hPa and stores the raw progress.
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

public final class PressureSettingsFragment extends BaseSettingsFragment {
    /**
     * Default value per key, shared by all instances and filled once in the static block.
     */
    private static final Map<String, String> defaults = new HashMap<>();
    SeekBar isobarsStepSeekBar;
    TextView isobarsStepValue;
    Switch showPressureSwitch;
    View settingsView;

    static {
        defaults.put("IsobarsStep", "1");
        defaults.put("ShowPressureValues", "1");
        // applyDefaults seeds PressureTransparency too, though this screen shows no control for
        // it.
        defaults.put("PressureTransparency", "50");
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
        View ret = inflater.inflate(R.layout.fragment_pressure_settings, container, false);
        this.settingsView = ret.findViewById(R.id.pressure_settings);
        this.settingsView.setOnClickListener(new PressureBackClickListener(this));
        this.isobarsStepSeekBar = (SeekBar) ret.findViewById(R.id.isobars_step_seekbar);
        this.isobarsStepValue = (TextView) ret.findViewById(R.id.isobars_step_value);
        // The progress is set before the max; the stored value is applied later by updateViews.
        this.isobarsStepSeekBar.setProgress(101);
        // The range 0 to 9 is shown offset by one, as 1 to 10 hPa.
        this.isobarsStepSeekBar.setMax(9);
        this.isobarsStepSeekBar.setOnSeekBarChangeListener(this);
        this.isobarsStepSeekBar.setTag(R.id.KEY, "IsobarsStep");
        this.showPressureSwitch = (Switch) ret.findViewById(R.id.show_pressure_value_switch);
        this.showPressureSwitch.setOnCheckedChangeListener(this);
        this.showPressureSwitch.setTag(R.id.KEY, "ShowPressureValues");
        updateViews();
        ((SettingsCallbacks) getActivity()).addObserver(this);
        return ret;
    }

    public final void updateViews() {
        this.settings = ((SettingsCallbacks) getActivity()).getSettings();
        if (this.settings != null) {
            this.isobarsStepSeekBar.setProgress(getIntSetting("IsobarsStep"));
            // Called directly so the label matches the stored step; this also writes the value
            // back through putSetting.
            onProgressChanged(this.isobarsStepSeekBar, getIntSetting("IsobarsStep"), false);
            this.showPressureSwitch.setChecked(getIntSetting("ShowPressureValues") == 1);
        }
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == this.isobarsStepSeekBar) {
            // With the default "1" the label reads "2 hPa".
            this.isobarsStepValue.setText(progress + 1 + " hPa");
        }
        ((SettingsCallbacks) getActivity()).putSetting((String) seekBar.getTag(R.id.KEY), "" + progress);
    }
}
