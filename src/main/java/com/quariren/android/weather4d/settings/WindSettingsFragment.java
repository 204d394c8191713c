/*
 * Builds the wind layer settings page: display and mask mode pickers, transparency and isoarea
 * step bars, and separate land and sea groups of symbol settings (enabled, type, variable size,
 * variable colour), each bound to one Wind* key. onCreateView loads the unit label, ties every
 * control to its key through view tags with this fragment as listener, fills the views through
 * updateViews and then registers with the activity as an observer. onProgressChanged turns the
 * isoarea position into a step shown with the unit label and stores the raw position.
 * applyDefaults adds any missing Wind* keys when RootSettingsFragment.applyDefaults calls it.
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

public final class WindSettingsFragment extends BaseSettingsFragment {
    /**
     * WindMaskMode 2 selects the third mask_modes label and WindTransparency 50 puts that bar at
     * its middle. Sea symbols are enabled with variable size and colour, and land symbols start
     * disabled.
     */
    private static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("WindDisplayMode", "1");
        DEFAULTS.put("WindMaskMode", "2");
        DEFAULTS.put("WindTransparency", "50");
        DEFAULTS.put("WindIsoareaStep", "0");
        DEFAULTS.put("WindLandSymbolEnabled", "0");
        DEFAULTS.put("WindLandSymbolType", "1");
        DEFAULTS.put("WindLandSymbolVarSize", "0");
        DEFAULTS.put("WindLandSymbolVarColor", "0");
        DEFAULTS.put("WindSeaSymbolEnabled", "1");
        DEFAULTS.put("WindSeaSymbolType", "0");
        DEFAULTS.put("WindSeaSymbolVarSize", "1");
        DEFAULTS.put("WindSeaSymbolVarColor", "1");
    }

    View windSettingsView;

    /**
     * Read once in onCreateView and appended to the isoarea readout; it is set before updateViews
     * first draws that readout.
     */
    String unitLabel;

    SeekBar transparencySeekBar;
    TextView transparencyValue;

    SeekBar isoareaSeekBar;
    TextView isoareaValue;

    View displayModeView;
    TextView displayModeValue;

    View maskModeView;
    TextView maskModeValue;

    View landSymbolTypeView;
    TextView landSymbolTypeValue;
    View seaSymbolTypeView;
    TextView seaSymbolTypeValue;

    Switch landArrowsSwitch;
    Switch landVarColorSwitch;
    Switch landVarSizeSwitch;
    Switch seaArrowsSwitch;
    Switch seaVarColorSwitch;
    Switch seaVarSizeSwitch;

    /**
     * Package-private; it adds only the Wind* keys that are missing and keeps every value already
     * in the map.
     */
    static void applyDefaults(HashMap<String, String> settings) {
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
            displayModeValue.setText(getResources().getStringArray(R.array.display_modes)[getIntSetting("WindDisplayMode")]);
            // The defaults 1 and 2 pick the second and third labels of their arrays; stored values
            // must stay within the arrays.
            maskModeValue.setText(getResources().getStringArray(R.array.mask_modes)[getIntSetting("WindMaskMode")]);

            transparencySeekBar.setProgress(getIntSetting("WindTransparency"));
            // Called directly because setProgress reports nothing when the position is unchanged,
            // which would otherwise leave the readout unfilled.
            onProgressChanged(transparencySeekBar, getIntSetting("WindTransparency"), false);

            isoareaSeekBar.setProgress(getIntSetting("WindIsoareaStep"));
            // The default position 0 makes the readout show 5 followed by the unit label.
            onProgressChanged(isoareaSeekBar, getIntSetting("WindIsoareaStep"), false);

            // A switch goes on only when its stored value is exactly 1.
            landArrowsSwitch.setChecked(getIntSetting("WindLandSymbolEnabled") == 1);
            landVarSizeSwitch.setChecked(getIntSetting("WindLandSymbolVarSize") == 1);
            landVarColorSwitch.setChecked(getIntSetting("WindLandSymbolVarColor") == 1);
            // The same wind_symbol_types array labels both symbol types, so the land default 1 and
            // the sea default 0 show different entries of one list.
            landSymbolTypeValue.setText(getResources().getStringArray(R.array.wind_symbol_types)[getIntSetting("WindLandSymbolType")]);

            seaArrowsSwitch.setChecked(getIntSetting("WindSeaSymbolEnabled") == 1);
            seaVarSizeSwitch.setChecked(getIntSetting("WindSeaSymbolVarSize") == 1);
            seaVarColorSwitch.setChecked(getIntSetting("WindSeaSymbolVarColor") == 1);
            seaSymbolTypeValue.setText(getResources().getStringArray(R.array.wind_symbol_types)[getIntSetting("WindSeaSymbolType")]);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wind_settings, container, false);

        // Loaded before any control is wired, because the updateViews call at the end of this
        // method formats the isoarea readout with it.
        unitLabel = getResources().getString(R.string.kts);

        windSettingsView = view.findViewById(R.id.wind_settings);
        // The header row acts as a Back button for this page.
        windSettingsView.setOnClickListener(new WindBackClickListener(this));

        transparencySeekBar = (SeekBar) view.findViewById(R.id.transparency_seekbar);
        transparencyValue = (TextView) view.findViewById(R.id.transparency_value);
        // 101 is clamped to the bar's current top, and setMax then fixes the range at 0 to 100.
        transparencySeekBar.setProgress(101);
        transparencySeekBar.setMax(100);
        transparencySeekBar.setOnSeekBarChangeListener(this);
        transparencySeekBar.setTag(R.id.KEY, "WindTransparency");

        isoareaSeekBar = (SeekBar) view.findViewById(R.id.isoarea_seekbar);
        isoareaValue = (TextView) view.findViewById(R.id.isoarea_value);
        // The bar is pushed to the top first; setMax(3) then clamps it to 3, leaving four
        // positions that read 5, 10, 15 and 20 with the unit.
        isoareaSeekBar.setProgress(101);
        isoareaSeekBar.setMax(3);
        isoareaSeekBar.setOnSeekBarChangeListener(this);
        isoareaSeekBar.setTag(R.id.KEY, "WindIsoareaStep");

        displayModeView = view.findViewById(R.id.display_mode);
        displayModeValue = (TextView) view.findViewById(R.id.display_mode_value);
        // These tags give the click handler, which is this fragment, the labels, the title, the
        // readout view and the key to store under.
        displayModeView.setTag(R.id.ITEMS, getResources().getStringArray(R.array.display_modes));
        displayModeView.setTag(R.id.TITLE, getResources().getString(R.string.display_mode));
        displayModeView.setTag(R.id.VALUE, displayModeValue);
        displayModeView.setTag(R.id.KEY, "WindDisplayMode");
        displayModeView.setOnClickListener(this);

        maskModeView = view.findViewById(R.id.mask_mode);
        maskModeValue = (TextView) view.findViewById(R.id.mask_mode_value);
        maskModeView.setTag(R.id.ITEMS, getResources().getStringArray(R.array.mask_modes));
        maskModeView.setTag(R.id.TITLE, getResources().getString(R.string.mask));
        maskModeView.setTag(R.id.VALUE, maskModeValue);
        maskModeView.setTag(R.id.KEY, "WindMaskMode");
        maskModeView.setOnClickListener(this);

        // The land and sea type rows share the same list and title and differ only in their
        // readout views and keys.
        landSymbolTypeView = view.findViewById(R.id.land_arrow_symbol_type);
        landSymbolTypeValue = (TextView) view.findViewById(R.id.land_arrow_symbol_type_value);
        landSymbolTypeView.setTag(R.id.ITEMS, getResources().getStringArray(R.array.wind_symbol_types));
        landSymbolTypeView.setTag(R.id.TITLE, getResources().getString(R.string.type_of_symbol));
        landSymbolTypeView.setTag(R.id.VALUE, landSymbolTypeValue);
        landSymbolTypeView.setTag(R.id.KEY, "WindLandSymbolType");
        landSymbolTypeView.setOnClickListener(this);

        seaSymbolTypeView = view.findViewById(R.id.sea_arrow_symbol_type);
        seaSymbolTypeValue = (TextView) view.findViewById(R.id.sea_arrow_symbol_type_value);
        seaSymbolTypeView.setTag(R.id.ITEMS, getResources().getStringArray(R.array.wind_symbol_types));
        seaSymbolTypeView.setTag(R.id.TITLE, getResources().getString(R.string.type_of_symbol));
        seaSymbolTypeView.setTag(R.id.VALUE, seaSymbolTypeValue);
        seaSymbolTypeView.setTag(R.id.KEY, "WindSeaSymbolType");
        seaSymbolTypeView.setOnClickListener(this);

        // Each switch is paired with one key through its tag, which the check-change handler
        // registered as this fragment reads back.
        landArrowsSwitch = (Switch) view.findViewById(R.id.land_arrows_enabled);
        landArrowsSwitch.setOnCheckedChangeListener(this);
        landArrowsSwitch.setTag(R.id.KEY, "WindLandSymbolEnabled");

        landVarColorSwitch = (Switch) view.findViewById(R.id.land_var_color_switch);
        landVarColorSwitch.setOnCheckedChangeListener(this);
        landVarColorSwitch.setTag(R.id.KEY, "WindLandSymbolVarColor");

        landVarSizeSwitch = (Switch) view.findViewById(R.id.land_var_size_switch);
        landVarSizeSwitch.setOnCheckedChangeListener(this);
        landVarSizeSwitch.setTag(R.id.KEY, "WindLandSymbolVarSize");

        seaArrowsSwitch = (Switch) view.findViewById(R.id.sea_arrows_enabled);
        seaArrowsSwitch.setOnCheckedChangeListener(this);
        seaArrowsSwitch.setTag(R.id.KEY, "WindSeaSymbolEnabled");

        seaVarColorSwitch = (Switch) view.findViewById(R.id.sea_var_color_switch);
        seaVarColorSwitch.setOnCheckedChangeListener(this);
        seaVarColorSwitch.setTag(R.id.KEY, "WindSeaSymbolVarColor");

        seaVarSizeSwitch = (Switch) view.findViewById(R.id.sea_var_size_switch);
        seaVarSizeSwitch.setOnCheckedChangeListener(this);
        seaVarSizeSwitch.setTag(R.id.KEY, "WindSeaSymbolVarSize");

        // Views are filled before the observer is added, so the page is current as soon as it
        // appears.
        updateViews();

        ((SettingsCallbacks) getActivity()).addObserver(this);

        return view;
    }

    /**
     * Handles both bars. Each branch redraws only its own readout, and the position is then stored
     * under the bar's key even when the call comes from updateViews rather than the user.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == isoareaSeekBar) {
            // (progress + 1) * 5 is computed before the string join: position 0 reads "5" plus the
            // unit label and position 3 reads "20" plus it.
            isoareaValue.setText((progress + 1) * 5 + " " + unitLabel);
        }
        if (seekBar == transparencySeekBar) {
            // Transparency is shown as the raw position, from 0 % to 100 %.
            transparencyValue.setText(progress + " %");
        }

        // The stored value is the bar position, not the shown step, so 20 on screen is saved as
        // "3".
        String key = (String)seekBar.getTag(R.id.KEY);
        ((SettingsCallbacks) getActivity()).putSetting(key, "" + progress);
    }
}
