/*
 * Builds the root page of the settings screen: time zone, automatic download and map density
 * controls, plus one row per weather layer that opens that layer's page. The reset-to-defaults
 * button appears in any host activity except GlobalSettingsActivity. Values are read from the
 * activity through SettingsCallbacks.getSettings and written back through putSetting, and each
 * control carries its setting key as a view tag. The static applyDefaults fills a settings map
 * with this page's defaults and then hands the map to each layer page's own defaults method.
 */
package com.quariren.android.weather4d.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.quariren.android.weather4d.R;

import java.util.HashMap;
import java.util.Map;

public final class RootSettingsFragment extends BaseSettingsFragment {
    /**
     * Global defaults, stored as strings; applyDefaults copies a value in only when its key is
     * absent.
     */
    private static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("TimeZone", "1");
        DEFAULTS.put("MapType0", "-1");
        DEFAULTS.put("MapType1", "-1");
        DEFAULTS.put("LinkScreen", "1");
        DEFAULTS.put("AutoDownload", "1");
        DEFAULTS.put("MapDensity", "100");
        DEFAULTS.put("CurrentRouteIndex", "-1");
        DEFAULTS.put("CurrentWaypointIndex", "-1");
    }

    View timeZoneModeView;
    TextView timeZoneValue;

    SeekBar mapDensitySeekBar;
    TextView mapDensityValue;

    Switch autoDownloadSwitch;

    // Fills in the global defaults, then those of every settings page.
    public static void applyDefaults(HashMap<String, String> settings) {
        for (Map.Entry<String, String> entry : DEFAULTS.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Keys already set are left alone, so stored user values win, and a later table cannot
            // overwrite a key an earlier one added.
            if (!settings.containsKey(key)) {
                settings.put(key, value);
            }
        }

        // Each page's method adds only keys that are still absent, so the call order decides which
        // table wins if two of them share a key.
        WindSettingsFragment.applyDefaults(settings);
        PressureSettingsFragment.applyDefaults(settings);
        TemperatureSettingsFragment.applyDefaults(settings);
        PrecipitationsSettingsFragment.applyDefaults(settings);
        CloudCoverSettingsFragment.applyDefaults(settings);
        PictosSettingsFragment.applyDefaults(settings);
        CapeSettingsFragment.mergeDefaults(settings);
        WavesSettingsFragment.applyDefaults(settings);
        CurrentsSettingsFragment.applyDefaults(settings);
    }

    @Override
    public final void updateViews() {
        // The map is fetched afresh on every refresh; when the activity returns none, the views
        // keep their current contents.
        settings = ((SettingsCallbacks) getActivity()).getSettings();
        if (settings != null) {
            // The stored number indexes the time_zones array, so the default 1 shows its second
            // entry; the value must stay within the array.
            timeZoneValue.setText(getResources().getStringArray(R.array.time_zones)[getIntSetting("TimeZone")]);
            // Only the stored value 1 turns the switch on; any other number leaves it off.
            autoDownloadSwitch.setChecked(getIntSetting("AutoDownload") == 1);
            mapDensitySeekBar.setProgress(getIntSetting("MapDensity"));
            // Fills the readout when the position did not change (100 on a new page).
            onProgressChanged(mapDensitySeekBar, getIntSetting("MapDensity"), false);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.root_zone_settings, container, false);

        // The button is hidden when GlobalSettingsActivity hosts this page, and in any other
        // activity it opens the reset confirmation.
        Button defaultSettingsButton = (Button) view.findViewById(R.id.default_settings_button);
        if (getActivity().getClass() == GlobalSettingsActivity.class) {
            defaultSettingsButton.setVisibility(View.GONE);
        } else {
            defaultSettingsButton.setOnClickListener(new DefaultSettingsClickListener(this));
        }

        View windSettingsView = view.findViewById(R.id.wind_settings);
        timeZoneModeView = view.findViewById(R.id.time_mode);
        timeZoneValue = (TextView) view.findViewById(R.id.time_zone_value);
        // These four tags give the click handler, which is this fragment, the choices to offer,
        // the dialog title, the readout view to update and the key to store under.
        timeZoneModeView.setTag(R.id.ITEMS, getResources().getStringArray(R.array.time_zones));
        timeZoneModeView.setTag(R.id.TITLE, getResources().getString(R.string.time_zone));
        timeZoneModeView.setTag(R.id.VALUE, timeZoneValue);
        timeZoneModeView.setTag(R.id.KEY, "TimeZone");
        timeZoneModeView.setOnClickListener(this);

        mapDensitySeekBar = (SeekBar) view.findViewById(R.id.map_density_seekbar);
        mapDensityValue = (TextView) view.findViewById(R.id.map_density_value);
        // The over-range value leaves the bar at its top. A stored 100 then causes no change
        // event, which updateViews covers by calling onProgressChanged itself.
        mapDensitySeekBar.setProgress(101);
        mapDensitySeekBar.setMax(100);
        mapDensitySeekBar.setOnSeekBarChangeListener(this);
        // The tag names the setting that onProgressChanged writes when the bar moves.
        mapDensitySeekBar.setTag(R.id.KEY, "MapDensity");

        autoDownloadSwitch = (Switch) view.findViewById(R.id.automatic_download_switch);
        autoDownloadSwitch.setOnCheckedChangeListener(this);
        autoDownloadSwitch.setTag(R.id.KEY, "AutoDownload");

        // Each layer row gets a listener holding this fragment, whose fragment manager performs
        // the page swap.
        windSettingsView.setOnClickListener(new WindOpenListener(this));
        view.findViewById(R.id.pressure_settings).setOnClickListener(new PressureOpenListener(this));
        view.findViewById(R.id.temperature_settings).setOnClickListener(new OpenTemperatureSettingsClickListener(this));
        view.findViewById(R.id.precipitations_settings).setOnClickListener(new OpenPrecipitationsSettingsClickListener(this));
        view.findViewById(R.id.cloudcover_settings).setOnClickListener(new OpenCloudCoverSettingsClickListener(this));
        view.findViewById(R.id.pictos_settings).setOnClickListener(new OpenPictosSettingsClickListener(this));
        view.findViewById(R.id.cape_settings).setOnClickListener(new OpenCapeSettingsClickListener(this));
        view.findViewById(R.id.waves_settings).setOnClickListener(new OpenWavesSettingsClickListener(this));
        view.findViewById(R.id.currents_settings).setOnClickListener(new CurrentsOpenListener(this));

        // Views are filled before the observer is registered, so the page shows the current values
        // as soon as it appears.
        updateViews();

        ((SettingsCallbacks) getActivity()).addObserver(this);

        return view;
    }

    /**
     * Redraws the map density readout and stores the bar position under the bar's key tag.
     * fromUser is not checked, so the refresh in updateViews also writes the value back.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With the default 100 the readout shows 50 %, position 50 shows 0 % and position 0 shows
        // -50 %.
        if (seekBar == mapDensitySeekBar) {
            // Shown relative to the middle of the bar
            mapDensityValue.setText(progress - 50 + " %");
        }

        // The position is saved as decimal text, so 100 is stored as "100".
        String key = (String)seekBar.getTag(R.id.KEY);
        ((SettingsCallbacks) getActivity()).putSetting(key, "" + progress);
    }
}
