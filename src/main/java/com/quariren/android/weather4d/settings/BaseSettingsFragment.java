/*
 * Shared base for the settings screens: generic listeners take the setting key and dialog data
 * from view tags and write changes back through the host activity. The host must implement
 * SettingsCallbacks, or the casts throw ClassCastException. Subclasses fill settings in
 * updateViews and register as observers. update then re-runs updateViews on each notification, and
 * onDestroy unregisters the fragment.
 */
package com.quariren.android.weather4d.settings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quariren.android.weather4d.R;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class BaseSettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, Observer {
    /**
     * Set by a subclass's updateViews from the host's settings: string values keyed by setting
     * name, read through getIntSetting.
     */
    protected HashMap<String, String> settings;

    // Returns the setting as an int, or 0 if it is missing or not a number.
    protected final int getIntSetting(String key) {
        int value = 0;
        try {
            value = Integer.parseInt(this.settings.get(key));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Each screen overrides this to reload settings and refresh its controls; it does nothing
     * here.
     */
    public void updateViews() {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Builds a single-choice dialog from the TITLE, ITEMS, VALUE and KEY tags of the clicked view,
     * with the stored index preselected; ChoiceClickListener handles the pick.
     */
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle((String) v.getTag(R.id.TITLE));
        String[] items = (String[]) v.getTag(R.id.ITEMS);
        TextView valueView = (TextView) v.getTag(R.id.VALUE);
        String key = (String) v.getTag(R.id.KEY);
        builder.setSingleChoiceItems(items, getIntSetting(key), new ChoiceClickListener(this, valueView, items, key));
        builder.create().show();
    }

    /**
     * Stores a switch as "1" or "0" under the key in its KEY tag.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String key = (String) buttonView.getTag(R.id.KEY);
        if (isChecked) {
            ((SettingsCallbacks) getActivity()).putSetting(key, "1");
        } else {
            ((SettingsCallbacks) getActivity()).putSetting(key, "0");
        }
    }

    public void update(Observable observable, Object data) {
        updateViews();
    }

    public void onDestroy() {
        super.onDestroy();
        ((SettingsCallbacks) getActivity()).removeObserver(this);
    }
}
