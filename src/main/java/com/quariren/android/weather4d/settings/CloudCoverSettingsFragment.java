/*
 * Settings screen for the cloud cover layer. onCreateView binds two option rows and two seek bars
 * and tags each with its setting key. It then fills them from the activity's settings through
 * updateViews and registers the fragment as an observer. Seek bar moves go through
 * onProgressChanged, which refreshes the label and writes the raw progress back with putSetting,
 * while the fragment itself handles row clicks using the tags. The static applyDefaults seeds
 * missing keys from the DEFAULTS table.
 */
package com.quariren.android.weather4d.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quariren.android.weather4d.R;

import java.util.HashMap;
import java.util.Map;

public final class CloudCoverSettingsFragment extends BaseSettingsFragment {

    TextView displayModeValue;
    TextView maskModeValue;
    TextView transparencyValue;
    TextView isoareaValue;

    View cloudCoverRow;
    View displayModeRow;
    View maskModeRow;
    SeekBar transparencySeekBar;
    SeekBar isoareaSeekBar;

    /**
     * Fallback values, kept as strings like the settings map and filled once by the static block
     * below.
     */
    private static final Map<String, String> DEFAULTS = new HashMap<String, String>();

    public static void applyDefaults(HashMap<String, String> settings) {
        for (Map.Entry<String, String> setting : DEFAULTS.entrySet()) {
            final String key = setting.getKey();
            final String value = setting.getValue();
            // Only absent keys are filled, so a value already present is kept, even one mapped to
            // null.
            if (!settings.containsKey(key)) {
                settings.put(key, value);
            }
        }
    }

    static {
        // Display mode 1 selects the second entry of R.array.display_modes, and isoarea step 1 is
        // labelled 10 %.
        DEFAULTS.put("CloudCoverDisplayMode", "1");
        DEFAULTS.put("CloudCoverMaskMode", "0");
        DEFAULTS.put("CloudCoverTransparency", "0");
        DEFAULTS.put("CloudCoverIsoareaStep", "1");
    }


    @Override
    public final void updateViews() {
        settings = ((SettingsCallbacks) getActivity()).getSettings();
        // Without settings the views keep what they show and nothing is written back.
        if (settings == null) {
            return;
        }
        // The stored value is used directly as an array index, so a number outside the array's
        // range throws.
        displayModeValue.setText(getResources().getStringArray(R.array.display_modes)[getIntSetting("CloudCoverDisplayMode")]);
        maskModeValue.setText(getResources().getStringArray(R.array.mask_modes)[getIntSetting("CloudCoverMaskMode")]);
        transparencySeekBar.setProgress(getIntSetting("CloudCoverTransparency"));
        // Called explicitly because setProgress fires the listener only when the progress actually
        // changes. This call also writes the value back through putSetting.
        onProgressChanged(transparencySeekBar, getIntSetting("CloudCoverTransparency"), false);
        isoareaSeekBar.setProgress(getIntSetting("CloudCoverIsoareaStep"));
        onProgressChanged(isoareaSeekBar, getIntSetting("CloudCoverIsoareaStep"), false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_cloud_cover_settings, container, false);

        cloudCoverRow = rootView.findViewById(R.id.cloudcover_settings);
        cloudCoverRow.setOnClickListener(new CloudCoverBackClickListener(this));

        transparencySeekBar = (SeekBar) rootView.findViewById(R.id.transparency_seekbar);
        transparencyValue = (TextView) rootView.findViewById(R.id.transparency_value);
        transparencySeekBar.setProgress(101);
        transparencySeekBar.setMax(100);
        transparencySeekBar.setOnSeekBarChangeListener(this);
        transparencySeekBar.setTag(R.id.KEY, "CloudCoverTransparency");

        isoareaSeekBar = (SeekBar) rootView.findViewById(R.id.isoarea_seekbar);
        isoareaValue = (TextView) rootView.findViewById(R.id.isoarea_value);
        isoareaSeekBar.setProgress(101);
        // Isoarea progress runs from 0 to 4 and is labelled (progress + 1) * 5, which gives 5 % to
        // 25 %.
        isoareaSeekBar.setMax(4);
        isoareaSeekBar.setOnSeekBarChangeListener(this);
        isoareaSeekBar.setTag(R.id.KEY, "CloudCoverIsoareaStep");

        displayModeRow = rootView.findViewById(R.id.display_mode);
        displayModeValue = (TextView) rootView.findViewById(R.id.display_mode_value);
        // The fragment is the click listener for both rows, and these tags carry the choices, the
        // title, the label view and the setting key that handler needs.
        displayModeRow.setTag(R.id.ITEMS, getResources().getStringArray(R.array.display_modes));
        displayModeRow.setTag(R.id.TITLE, getResources().getString(R.string.display_mode));
        displayModeRow.setTag(R.id.VALUE, displayModeValue);
        displayModeRow.setTag(R.id.KEY, "CloudCoverDisplayMode");
        displayModeRow.setOnClickListener(this);

        maskModeRow = rootView.findViewById(R.id.mask_mode);
        maskModeValue = (TextView) rootView.findViewById(R.id.mask_mode_value);
        maskModeRow.setTag(R.id.ITEMS, getResources().getStringArray(R.array.mask_modes));
        maskModeRow.setTag(R.id.TITLE, getResources().getString(R.string.mask));
        maskModeRow.setTag(R.id.VALUE, maskModeValue);
        maskModeRow.setTag(R.id.KEY, "CloudCoverMaskMode");
        maskModeRow.setOnClickListener(this);

        // Must follow the lookups above, because updateViews writes into those fields and would
        // hit null views before them.
        updateViews();
        ((SettingsCallbacks) getActivity()).addObserver(this);

        return rootView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == isoareaSeekBar) {
            // Example: progress 2 shows "15 %", but the setting stores 2, not 15.
            isoareaValue.setText("" + ((progress + 1) * 5) + " %");
        }
        if (seekBar == transparencySeekBar) {
            transparencyValue.setText("" + progress + " %");
        }
        // The key is read from the seek bar's tag, so each bar writes only its own setting.
        String key = (String) seekBar.getTag(R.id.KEY);
        ((SettingsCallbacks) getActivity()).putSetting(key, "" + progress);
    }
}
