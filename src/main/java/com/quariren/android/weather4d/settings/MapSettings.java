package com.quariren.android.weather4d.settings;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.quariren.android.weather4d.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The navigation settings page: NMEA host, port, connection mode and position source, a console
 * of the NMEA sentences received and sent, and a row to the simulation page.
 */
public final class MapSettings extends BaseSettingsFragment {
    /**
     * NMEAMode indexes R.array.nmea_modes (0 TCP, 1 UDP). NMEALocation 1 takes the boat position
     * from the NMEA sentences instead of the device. NMEABroadcastAddress, where the simulation
     * sends its sentences over UDP, has no row on this page.
     */
    private static final Map<String, String> DEFAULTS = new HashMap<String, String>();

    static {
        DEFAULTS.put("NMEAHost", "10.0.0.1");
        DEFAULTS.put("NMEAPort", "10110");
        DEFAULTS.put("NMEAMode", "0");
        DEFAULTS.put("NMEALocation", "0");
        DEFAULTS.put("NMEABroadcastAddress", "255.255.255.255");
    }

    /** Lines the console keeps. */
    private static final int CONSOLE_LINES = 50;

    View dummyFocusView;
    Pattern ipPattern = Patterns.IP_ADDRESS;
    EditText hostEdit;
    EditText portEdit;
    View modeRow;
    TextView modeValue;
    Switch locationSwitch;
    boolean paused;
    ImageView playPauseView;
    TextView consoleView;
    private final LinkedList<String> consoleLines = new LinkedList<String>();

    public static void mergeDefaults(HashMap<String, String> settings) {
        for (Map.Entry<String, String> entry : DEFAULTS.entrySet()) {
            if (!settings.containsKey(entry.getKey())) {
                settings.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public static boolean isKnownKey(String key) {
        return DEFAULTS.containsKey(key);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_settings, container, false);
        dummyFocusView = view.findViewById(R.id.hidden_view);
        hostEdit = (EditText) view.findViewById(R.id.nmea_host);
        hostEdit.setOnEditorActionListener(new NmeaHostEditorActionListener(this));
        portEdit = (EditText) view.findViewById(R.id.nmea_port);
        portEdit.setOnEditorActionListener(new NmeaPortEditorActionListener(this));
        modeRow = view.findViewById(R.id.nmea_mode);
        modeValue = (TextView) view.findViewById(R.id.nmea_mode_value);
        modeRow.setTag(R.id.ITEMS, getResources().getStringArray(R.array.nmea_modes));
        modeRow.setTag(R.id.TITLE, getResources().getString(R.string.nmea_mode));
        modeRow.setTag(R.id.VALUE, modeValue);
        modeRow.setTag(R.id.KEY, "NMEAMode");
        modeRow.setOnClickListener(this);
        locationSwitch = (Switch) view.findViewById(R.id.nmea_location);
        locationSwitch.setTag(R.id.KEY, "NMEALocation");
        view.findViewById(R.id.simulation_settings).setOnClickListener(new OpenSimuFragmentClickListener(this));
        playPauseView = (ImageView) view.findViewById(R.id.nmea_play_pause);
        playPauseView.setOnClickListener(new PlayPauseClickListener(this));
        consoleView = (TextView) view.findViewById(R.id.nmea_console);
        updateViews();
        // Listens only after the first fill, so showing the stored value stores nothing.
        locationSwitch.setOnCheckedChangeListener(this);
        ((SettingsCallbacks) getActivity()).addObserver(this);
        return view;
    }

    @Override
    public final void updateViews() {
        // Like the simulation page, this page edits the user settings.
        settings = GlobalSettingsActivity.getUserSettings();
        if (settings != null) {
            hostEdit.setText(settings.get("NMEAHost"));
            portEdit.setText(settings.get("NMEAPort"));
            modeValue.setText(getResources().getStringArray(R.array.nmea_modes)[getIntSetting("NMEAMode")]);
            locationSwitch.setChecked(getIntSetting("NMEALocation") == 1);
        }
    }

    /** Closes the host and port editors: the fields show the stored values again. */
    final void dismissEditor() {
        hostEdit.clearFocus();
        portEdit.clearFocus();
        updateViews();
    }

    /**
     * Adds a sentence to the console unless it is paused. Type 0 is received, 1 sent by the app,
     * 2 a connection status text.
     */
    final void onSentenceReceived(int type, String sentence) {
        if (paused || consoleView == null || sentence == null) {
            return;
        }
        consoleLines.add((type == 0 ? "< " : type == 1 ? "> " : "") + sentence.trim());
        if (consoleLines.size() > CONSOLE_LINES) {
            consoleLines.removeFirst();
        }
        StringBuilder text = new StringBuilder();
        for (String line : consoleLines) {
            text.append(line).append('\n');
        }
        consoleView.setText(text);
    }
}
