/*
 * Handles a pick in the single-choice dialog opened by BaseSettingsFragment.onClick: shows the
 * chosen label, closes the dialog and stores the chosen index.
 */
package com.quariren.android.weather4d.settings;

import android.content.DialogInterface;
import android.widget.TextView;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
    final BaseSettingsFragment fragment;
    private final String key;
    private final String[] items;
    private final TextView valueView;

    ChoiceClickListener(BaseSettingsFragment baseSettingsFragment, TextView valueView, String[] items, String key) {
        this.fragment = baseSettingsFragment;
        this.valueView = valueView;
        this.items = items;
        this.key = key;
    }

    /**
     * The index is stored as a decimal string, so picking the third item stores "2", the value
     * getIntSetting later reads to preselect it.
     */
    public final void onClick(DialogInterface dialog, int which) {
        this.valueView.setText(this.items[which]);
        dialog.cancel();
        ((SettingsCallbacks) this.fragment.getActivity()).putSetting(this.key, "" + which);
    }
}
