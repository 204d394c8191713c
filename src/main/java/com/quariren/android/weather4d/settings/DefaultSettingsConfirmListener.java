/*
 * Handles the answer to the reset dialog. On yes it copies every entry of
 * GlobalSettingsActivity.defaults into the activity's settings through putSetting, then calls
 * commit once; no and any other button do nothing.
 */
package com.quariren.android.weather4d.settings;

import android.content.DialogInterface;

import java.util.Map;

final class DefaultSettingsConfirmListener implements DialogInterface.OnClickListener {
    final  DefaultSettingsClickListener owner;

    DefaultSettingsConfirmListener(final  DefaultSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // Pairs are put one at a time, and commit runs only after the last of them.
            for (Map.Entry<String, String> entry : GlobalSettingsActivity.defaults.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                ((SettingsCallbacks)this.owner.fragment.getActivity()).putSetting(key, value);
            }
            ((SettingsCallbacks)this.owner.fragment.getActivity()).commit();

        default:
            break;
        }
    }
}
