/*
 * Builds the waves layer settings page: a display mode picker, transparency and isoarea step bars,
 * and switches for direction, period and no-mask, each bound to one Waves* key. onCreateView ties
 * the controls to their keys and to this fragment as listener, fills them through updateViews and
 * then registers with the activity as an observer. onProgressChanged maps the isoarea position
 * through a fixed table of heights for display but stores the raw position. applyDefaults adds any
 * missing Waves* keys when RootSettingsFragment.applyDefaults calls it.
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

public final class WavesSettingsFragment extends BaseSettingsFragment {
    /**
     * WavesDisplayMode 0 picks the first display_modes label, and WavesIsoareaStep 1 is a bar
     * position that the readout shows as 0.5 m.
     */
    private static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("WavesDisplayMode", "0");
        DEFAULTS.put("WavesTransparency", "0");
        DEFAULTS.put("WavesIsoareaStep", "1");
        DEFAULTS.put("WavesShowDir", "1");
        DEFAULTS.put("WavesShowPer", "0");
        DEFAULTS.put("WavesNoMask", "0");
    }

    View wavesSettingsView;

    SeekBar transparencySeekBar;
    TextView transparencyValue;

    SeekBar isoareaSeekBar;
    TextView isoareaValue;

    View displayModeView;
    TextView displayModeValue;

    Switch directionSwitch;
    Switch periodSwitch;
    Switch noMaskSwitch;

    /**
     * Adds only the Waves* keys that are missing, so values already in the map are kept.
     */
    public static void applyDefaults(HashMap<String, String> settings) {
        for (Map.Entry<String, String> entry : DEFAULTS.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (!settings.containsKey(key)) {
                settings.put(key, value);
            }
        }
    }

    @Override
    public final void updateViews() {
        // With no settings map from the activity, the views keep their current contents.
        settings = ((SettingsCallbacks) getActivity()).getSettings();
        if (settings != null) {
            // The stored mode indexes the display_modes array and must stay within it.
            displayModeValue.setText(getResources().getStringArray(R.array.display_modes)[getIntSetting("WavesDisplayMode")]);

            transparencySeekBar.setProgress(getIntSetting("WavesTransparency"));
            // Called directly because setProgress reports nothing when the position is unchanged.
            onProgressChanged(transparencySeekBar, getIntSetting("WavesTransparency"), false);

            isoareaSeekBar.setProgress(getIntSetting("WavesIsoareaStep"));
            // The same direct call fills the height readout, for example 0.5 m for the default
            // position 1.
            onProgressChanged(isoareaSeekBar, getIntSetting("WavesIsoareaStep"), false);

            // Each switch is on only when its stored value is exactly 1, so by default direction
            // starts on and period and no-mask start off.
            directionSwitch.setChecked(getIntSetting("WavesShowDir") == 1);
            periodSwitch.setChecked(getIntSetting("WavesShowPer") == 1);
            noMaskSwitch.setChecked(getIntSetting("WavesNoMask") == 1);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waves_settings, container, false);

        wavesSettingsView = view.findViewById(R.id.waves_settings);
        wavesSettingsView.setOnClickListener(new WavesBackClickListener(this));

        transparencySeekBar = (SeekBar) view.findViewById(R.id.transparency_seekbar);
        transparencyValue = (TextView) view.findViewById(R.id.transparency_value);
        // 101 is clamped to the bar's current top, and setMax then fixes the range at 0 to 100.
        transparencySeekBar.setProgress(101);
        transparencySeekBar.setMax(100);
        transparencySeekBar.setOnSeekBarChangeListener(this);
        transparencySeekBar.setTag(R.id.KEY, "WavesTransparency");

        isoareaSeekBar = (SeekBar) view.findViewById(R.id.isoarea_seekbar);
        isoareaValue = (TextView) view.findViewById(R.id.isoarea_value);
        // The bar is pushed to the top first, and the setMax(4) below clamps it to 4, so a stored
        // step under 4 moves the bar on refresh.
        isoareaSeekBar.setProgress(101);
        // Max 4 must stay one below the length of the isoareaSteps table in onProgressChanged,
        // or the lookup goes out of bounds.
        isoareaSeekBar.setMax(4);
        isoareaSeekBar.setOnSeekBarChangeListener(this);
        isoareaSeekBar.setTag(R.id.KEY, "WavesIsoareaStep");

        displayModeView = view.findViewById(R.id.display_mode);
        displayModeValue = (TextView) view.findViewById(R.id.display_mode_value);
        // These tags give the click handler, which is this fragment, the labels, the title, the
        // readout view and the key to store under.
        displayModeView.setTag(R.id.ITEMS, getResources().getStringArray(R.array.display_modes));
        displayModeView.setTag(R.id.TITLE, getResources().getString(R.string.display_mode));
        displayModeView.setTag(R.id.VALUE, displayModeValue);
        displayModeView.setTag(R.id.KEY, "WavesDisplayMode");
        displayModeView.setOnClickListener(this);

        // Each switch carries its key in a tag, which the check-change handler registered as this
        // fragment reads back.
        directionSwitch = (Switch) view.findViewById(R.id.waves_direction_switch);
        directionSwitch.setOnCheckedChangeListener(this);
        directionSwitch.setTag(R.id.KEY, "WavesShowDir");

        periodSwitch = (Switch) view.findViewById(R.id.waves_period_switch);
        periodSwitch.setOnCheckedChangeListener(this);
        periodSwitch.setTag(R.id.KEY, "WavesShowPer");

        noMaskSwitch = (Switch) view.findViewById(R.id.waves_no_mask_switch);
        noMaskSwitch.setOnCheckedChangeListener(this);
        noMaskSwitch.setTag(R.id.KEY, "WavesNoMask");

        // Views are filled before the observer is added, so the page is current as soon as it
        // appears.
        updateViews();
        ((SettingsCallbacks) getActivity()).addObserver(this);

        return view;
    }

    /**
     * Handles both bars. Only the isoarea readout goes through the height table, and the raw
     * position is always what gets stored.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Isoarea steps in tenths of a metre, indexed by the seek bar position
        int[] isoareaSteps = {
                2, 5, 10, 20, 50};

        // Position 1 gives 5 / 10 = 0.5, shown as "0.5 m", and position 4 gives 50 / 10, shown as
        // "5.0 m".
        if (seekBar == isoareaSeekBar) {
            float height = isoareaSteps[progress] / 10.0f;
            // %.1f rounds to one decimal and writes the decimal separator of the default locale.
            isoareaValue.setText(String.format("%.1f m", height));
        }
        if (seekBar == transparencySeekBar) {
            // Transparency is shown as the raw position, from 0 % to 100 %.
            transparencyValue.setText(progress + " %");
        }

        // The key comes from the bar's tag, so the stored value for height 0.5 m is the position
        // "1", not the height.
        String key = (String) seekBar.getTag(R.id.KEY);
        ((SettingsCallbacks) getActivity()).putSetting(key, "" + progress);
    }
}
