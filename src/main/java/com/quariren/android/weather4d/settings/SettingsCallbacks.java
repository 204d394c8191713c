/*
 * Contract for the host activity of the settings fragments: observer registration, the shared
 * settings map, per-key writes and commit.
 */
package com.quariren.android.weather4d.settings;

import java.util.HashMap;
import java.util.Observer;

public interface SettingsCallbacks {
    void addObserver(Observer observer);

    void commit();

    HashMap<String, String> getSettings();

    void putSetting(String key, String value);

    void removeObserver(Observer observer);
}
