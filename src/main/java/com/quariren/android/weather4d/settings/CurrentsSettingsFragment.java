/*
 * Settings screen for the currents layer. onCreateView binds a display-mode row, two seek bars and
 * three switches and tags each with its setting key. It then fills them from the activity's
 * settings through updateViews and registers the fragment as an observer. Seek bar moves go
 * through onProgressChanged, which formats the label and stores the raw progress with putSetting.
 * The fragment handles row clicks and switch changes using the tags, and the static applyDefaults
 * seeds missing keys from DEFAULTS.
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

public final class CurrentsSettingsFragment extends BaseSettingsFragment {
    View displayModeRow;
    Switch directionSwitch;
    Switch varSizeSwitch;
    Switch noMaskSwitch;
    TextView displayModeValue;
    TextView isoareaValue;

    View currentsRow;
    TextView transparencyValue;
    SeekBar transparencySeekBar;
    SeekBar isoareaSeekBar;

    /**
     * Fallback values as strings, filled once by the static block below; the flags use "1" for on
     * and "0" for off.
     */
    private static final Map<String, String> DEFAULTS = new HashMap<String, String>();

    public static void applyDefaults(HashMap<String, String> settings) {
        for (Map.Entry<String, String> setting : DEFAULTS.entrySet()) {
            final String key = setting.getKey();
            final String value = setting.getValue();
            // Only absent keys are filled, so existing values win even when they differ from the
            // defaults.
            if (!settings.containsKey(key)) {
                settings.put(key, value);
            }
        }
    }

    static {
        DEFAULTS.put("CurrentsDisplayMode", "1");
        DEFAULTS.put("CurrentsTransparency", "0");
        DEFAULTS.put("CurrentsIsoareaStep", "1");
        DEFAULTS.put("CurrentsShowDir", "1");
        DEFAULTS.put("CurrentsVarSize", "1");
        DEFAULTS.put("CurrentsNoMask", "0");
    }

    /**
     * Unit suffix for the isoarea label, loaded in onCreateView before any label is formatted.
     */
    String units;

    @Override
    public final void updateViews () {
        settings = ((SettingsCallbacks) getActivity()).getSettings();
        // Without settings the views keep what they show and nothing is written back.
        if (settings == null) {
            return;
        }
        displayModeValue.setText(getResources().getStringArray(R.array.display_modes)[getIntSetting("CurrentsDisplayMode")]);
        transparencySeekBar.setProgress(getIntSetting("CurrentsTransparency"));
        // Called explicitly because setProgress fires the listener only on a change. The call also
        // fills the label and writes the value back.
        onProgressChanged(transparencySeekBar, getIntSetting("CurrentsTransparency"), false);
        isoareaSeekBar.setProgress(getIntSetting("CurrentsIsoareaStep"));
        onProgressChanged(isoareaSeekBar, getIntSetting("CurrentsIsoareaStep"), false);
        // Only the value 1 checks a switch, and any other number leaves it off.
        directionSwitch.setChecked(getIntSetting("CurrentsShowDir") == 1);
        varSizeSwitch.setChecked(getIntSetting("CurrentsVarSize") == 1);
        noMaskSwitch.setChecked(getIntSetting("CurrentsNoMask") == 1);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_currents_settings, container, false);
        // Loaded before updateViews, because its onProgressChanged calls format the isoarea label
        // with this unit.
        units = getResources().getString(R.string.kts);

        currentsRow = rootView.findViewById(R.id.currents_settings);
        currentsRow.setOnClickListener(new CurrentsBackClickListener(this));

        transparencySeekBar = (SeekBar) rootView.findViewById(R.id.transparency_seekbar);
        transparencyValue = (TextView) rootView.findViewById(R.id.transparency_value);
        transparencySeekBar.setProgress(101);
        transparencySeekBar.setMax(100);
        transparencySeekBar.setOnSeekBarChangeListener(this);
        transparencySeekBar.setTag(R.id.KEY, "CurrentsTransparency");

        isoareaSeekBar = (SeekBar) rootView.findViewById(R.id.isoarea_seekbar);
        isoareaValue = (TextView) rootView.findViewById(R.id.isoarea_value);
        isoareaSeekBar.setProgress(101);
        // Max 3 matches the four entries of the steps table in onProgressChanged.
        isoareaSeekBar.setMax(3);
        isoareaSeekBar.setOnSeekBarChangeListener(this);
        isoareaSeekBar.setTag(R.id.KEY, "CurrentsIsoareaStep");

        displayModeRow = rootView.findViewById(R.id.display_mode);
        displayModeValue = (TextView) rootView.findViewById(R.id.display_mode_value);
        displayModeRow.setTag(R.id.ITEMS, getResources().getStringArray(R.array.display_modes));
        displayModeRow.setTag(R.id.TITLE, getResources().getString(R.string.display_mode));
        displayModeRow.setTag(R.id.VALUE, displayModeValue);
        displayModeRow.setTag(R.id.KEY, "CurrentsDisplayMode");
        displayModeRow.setOnClickListener(this);

        directionSwitch = (Switch) rootView.findViewById(R.id.currents_direction_switch);
        // The fragment handles checked changes, and the tag tells it which key this switch maps
        // to.
        directionSwitch.setOnCheckedChangeListener(this);
        directionSwitch.setTag(R.id.KEY, "CurrentsShowDir");

        varSizeSwitch = (Switch) rootView.findViewById(R.id.currents_var_size_switch);
        varSizeSwitch.setOnCheckedChangeListener(this);
        varSizeSwitch.setTag(R.id.KEY, "CurrentsVarSize");

        noMaskSwitch = (Switch) rootView.findViewById(R.id.currents_no_mask_switch);
        noMaskSwitch.setOnCheckedChangeListener(this);
        noMaskSwitch.setTag(R.id.KEY, "CurrentsNoMask");

        updateViews();
        ((SettingsCallbacks) getActivity()).addObserver(this);

        return rootView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress indexes these steps: 0 to 3 give 0.1, 0.2, 0.5 and 1.0, so the default step 1
        // shows as 0.2 followed by the unit.
        float[] steps = new float[]{0.1f, 0.2f, 0.5f, 1.f};
        if (seekBar == isoareaSeekBar) {
            float displayedValue = steps[progress];
            // String.format uses the default locale, so the decimal separator may be a comma.
            isoareaValue.setText(String.format("%.1f " + units, displayedValue));
        }
        if (seekBar == transparencySeekBar) {
            transparencyValue.setText("" + progress + " %");
        }
        // The raw index is stored, not the step size that is displayed.
        String key = (String) seekBar.getTag(R.id.KEY);
        ((SettingsCallbacks) getActivity()).putSetting(key, "" + progress);
    }
}
