/*
 * Settings screen for simulated navigation data: an on/off switch, a position chosen through the
 * place picker, seek bars for STW and TWS, and text fields for heading and TWA. Each change is
 * stored through SettingsCallbacks.putSetting and also written into NMEA183Service's static
 * fields. onCreateView registers no observer here, so the controls are filled by updateViews when
 * the view is created. applyDefaults seeds the seven SIMU_ keys without overwriting stored values.
 */
package com.quariren.android.weather4d.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.android.weather4d.NMEA183Service;
import com.quariren.android.weather4d.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SimulationSettingsFragment extends BaseSettingsFragment implements TextView.OnEditorActionListener {
    private static final Map<String, String> defaults = new HashMap<>();
    /**
     * Set in updateViews; the cast requires the host to be a GlobalSettingsActivity.
     */
    GlobalSettingsActivity activity;
    TextView latitudeView;
    Button pickPositionButton;
    TextView longitudeView;
    EditText headingEdit;
    TextView twsValue;
    TextView stwValue;
    EditText twaEdit;
    Switch simulationEnabledSwitch;
    SeekBar stwSeekBar;
    SeekBar twsSeekBar;
    /**
     * Takes focus once an angle has been entered, so the edited field no longer holds it.
     */
    View hiddenView;

    static {
        defaults.put("SIMU_ENABLED", "0");
        defaults.put("SIMU_STW", "10");
        defaults.put("SIMU_HDG", "120");
        defaults.put("SIMU_TWA", "285");
        defaults.put("SIMU_TWS", "20");
        defaults.put("SIMU_LAT", "42.87414");
        defaults.put("SIMU_LON", "3.0575466");
    }

    // Formats a latitude in degrees, minutes and seconds with its hemisphere.
    private static String formatLatitude(double latitude) {
        // The cast truncates toward zero, and Math.abs keeps minutes and seconds positive for
        // southern latitudes. Example: 42.87414 gives "N 042°52'26\"", and -12.5 gives "S
        // 012°30'00\"".
        int deg = (int) latitude;
        double minSec = 60.0d * Math.abs(latitude - deg);
        int min = (int) minSec;
        // Seconds are the total arc-seconds minus the whole minutes, truncated: for 42.87414 that
        // is 3146.9 minus 3120, giving 26.
        int sec = (int) ((3600.0d * Math.abs(latitude - deg)) - (min * 60));
        String ns = "N";
        if (latitude < 0) {
            ns = "S";
        }
        return String.format(Locale.US, "%s %03d°%02d'%02d\"", ns, Math.abs(deg), min, sec);
    }

    // Adds the default value of every key missing from the given settings.
    static void applyDefaults(HashMap<String, String> settings) {
        for (Map.Entry<String, String> e : defaults.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            if (!settings.containsKey(key)) {
                settings.put(key, value);
            }
        }
    }

    /**
     * True exactly for the seven keys seeded in defaults.
     */
    public static boolean isSimulationKey(String key) {
        return defaults.containsKey(key);
    }

    // Formats a longitude in degrees, minutes and seconds; values above 180 are wrapped to the west.
    private static String formatLongitude(double longitude) {
        // Example: 350 becomes -10 and shows as "W 010°00'00\""; the default 3.0575466 shows as "E
        // 003°03'27\"". Values below -180 are not wrapped.
        if (longitude > 180.0d) {
            longitude -= 360.0d;
        }
        int deg = (int) longitude;
        double minSec = 60.0d * Math.abs(longitude - deg);
        int min = (int) minSec;
        int sec = (int) ((3600.0d * Math.abs(longitude - deg)) - (min * 60));
        String ew = "E";
        if (longitude < 0) {
            ew = "W";
        }
        return String.format(Locale.US, "%s %03d°%02d'%02d\"", ew, Math.abs(deg), min, sec);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_simu_settings, container, false);
        this.pickPositionButton = (Button) ret.findViewById(R.id.pick_position_button);
        this.pickPositionButton.setOnClickListener(new PickPositionClickListener(this));
        this.simulationEnabledSwitch = (Switch) ret.findViewById(R.id.simu_enabled);
        this.simulationEnabledSwitch.setOnCheckedChangeListener(this);
        this.simulationEnabledSwitch.setTag(R.id.KEY, "SIMU_ENABLED");
        this.latitudeView = (TextView) ret.findViewById(R.id.pos_lat);
        this.longitudeView = (TextView) ret.findViewById(R.id.pos_lon);
        this.stwValue = (TextView) ret.findViewById(R.id.stw_value);
        this.stwSeekBar = (SeekBar) ret.findViewById(R.id.stw_seekbar);
        // Speed through water is set in whole knots from 0 to 30.
        this.stwSeekBar.setMax(30);
        // The progress is set after the max; the stored value is applied later by updateViews.
        this.stwSeekBar.setProgress(101);
        this.stwSeekBar.setOnSeekBarChangeListener(this);
        this.stwSeekBar.setTag(R.id.KEY, "SIMU_STW");
        this.hiddenView = ret.findViewById(R.id.hidden_view);
        this.headingEdit = (EditText) ret.findViewById(R.id.hdg_value);
        this.headingEdit.setTag(R.id.KEY, "SIMU_HDG");
        // Heading and TWA share onEditorAction, which tells the two apart by their KEY tags.
        this.headingEdit.setOnEditorActionListener(this);
        this.twsValue = (TextView) ret.findViewById(R.id.tws_value);
        this.twsSeekBar = (SeekBar) ret.findViewById(R.id.tws_seekbar);
        // True wind speed is set in whole knots from 0 to 60.
        this.twsSeekBar.setMax(60);
        this.twsSeekBar.setProgress(101);
        this.twsSeekBar.setOnSeekBarChangeListener(this);
        this.twsSeekBar.setTag(R.id.KEY, "SIMU_TWS");
        this.twaEdit = (EditText) ret.findViewById(R.id.twa_value);
        this.twaEdit.setTag(R.id.KEY, "SIMU_TWA");
        this.twaEdit.setOnEditorActionListener(this);
        updateViews();
        return ret;
    }

    public final void updateViews() {
        this.activity = (GlobalSettingsActivity) getActivity();
        // Reads the settings through GlobalSettingsActivity.getUserSettings rather than
        // SettingsCallbacks.getSettings.
        this.settings = GlobalSettingsActivity.getUserSettings();
        if (this.settings != null) {
            this.simulationEnabledSwitch.setChecked(getIntSetting("SIMU_ENABLED") == 1);
            // Heading and TWA are shown as integers through getIntSetting, so a stored decimal
            // shows as 0.
            this.headingEdit.setText("" + getIntSetting("SIMU_HDG"));
            this.twaEdit.setText("" + getIntSetting("SIMU_TWA"));
            // The position is parsed straight from the map rather than through getIntSetting, so a
            // missing SIMU_LAT or SIMU_LON throws NullPointerException instead of falling back to
            // 0.
            double lat = Double.parseDouble(this.settings.get("SIMU_LAT"));
            double lon = Double.parseDouble(this.settings.get("SIMU_LON"));
            this.latitudeView.setText(formatLatitude(lat));
            this.longitudeView.setText(formatLongitude(lon));
            this.stwSeekBar.setProgress(getIntSetting("SIMU_STW"));
            // Each bar's label is refreshed by calling onProgressChanged directly, which also
            // stores the value and sets the matching NMEA183Service field.
            onProgressChanged(this.stwSeekBar, getIntSetting("SIMU_STW"), false);
            this.twsSeekBar.setProgress(getIntSetting("SIMU_TWS"));
            onProgressChanged(this.twsSeekBar, getIntSetting("SIMU_TWS"), false);
        }
    }

    /**
     * Receives the place picker's result; the position is stored as text, shown in degrees,
     * minutes and seconds, and copied into NMEA183Service.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any successful result is taken as a picked position.
        if (resultCode == Activity.RESULT_OK) {
            // Missing extras fall back to 0.0.
            double lat = data.getDoubleExtra("latitude", 0.0d);
            double lon = data.getDoubleExtra("longitude", 0.0d);
            ((SettingsCallbacks) getActivity()).putSetting("SIMU_LAT", "" + lat);
            ((SettingsCallbacks) getActivity()).putSetting("SIMU_LON", "" + lon);
            this.latitudeView.setText(formatLatitude(lat));
            this.longitudeView.setText(formatLongitude(lon));
            NMEA183Service.latitude = lat;
            NMEA183Service.longitude = lon;
        }
    }

    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean ret = false;
        // Other actions are not consumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ((InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textView.getWindowToken(), 0);
            // Focus moves to hiddenView after the keyboard is hidden.
            this.hiddenView.requestFocus();
            ret = true;
            // Only angles between 0 and 360 degrees are accepted.
            try {
                int angle = Integer.parseInt(textView.getText().toString());
                if (angle > 360 || angle < 0) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                Toast.makeText(textView.getContext(), "Invalid Angle", Toast.LENGTH_SHORT).show();
                textView.setText("");
                // Rejected input is cleared and not stored, yet the action still counts as
                // handled. Examples: "400", "-5" and "12.5" are rejected, while "0" and "360"
                // pass.
                return ret;
            }
            String key = (String) textView.getTag(R.id.KEY);
            ((SettingsCallbacks) getActivity()).putSetting(key, textView.getText().toString());
            // Only the field matching the edited key is updated in NMEA183Service, from the value
            // read back through GlobalSettingsActivity.getValue.
            if (key.contentEquals("SIMU_TWA")) {
                NMEA183Service.simulatedTwa = Double.parseDouble(GlobalSettingsActivity.getValue("SIMU_TWA", "0"));
            }
            if (key.contentEquals("SIMU_HDG")) {
                NMEA183Service.simulatedHeading = Double.parseDouble(GlobalSettingsActivity.getValue("SIMU_HDG", "0"));
            }
        }
        return ret;
    }

    /**
     * Stores the progress first; then, for the matching bar, sets the knot label and the
     * NMEA183Service field from the value read back through GlobalSettingsActivity.getValue rather
     * than from progress.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((SettingsCallbacks) getActivity()).putSetting((String) seekBar.getTag(R.id.KEY), "" + progress);
        if (seekBar == this.stwSeekBar) {
            this.stwValue.setText(progress + " kt");
            NMEA183Service.simulatedStw = Double.parseDouble(GlobalSettingsActivity.getValue("SIMU_STW", "0"));
        }
        if (seekBar == this.twsSeekBar) {
            this.twsValue.setText(progress + " kt");
            NMEA183Service.simulatedTws = Double.parseDouble(GlobalSettingsActivity.getValue("SIMU_TWS", "0"));
        }
    }
}
